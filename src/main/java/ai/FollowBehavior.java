package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for following another vehicle
 */
public final class FollowBehavior implements Controller {

    private Vec3 position;
    private Vehicle2 owner, target;
    private Vec3 destination;
    /**
     * These start at 0, so the first tick with positive deltaTime draws a new interval and
     * direction.
     */
    private float wanderTime, wanderInterval, wanderDir;

    {
        this.owner = null;
    }

    /**
     * Creates a behavior following the given target
     *
     * @param target      the vehicle to follow
     * @param destination the position to return to
     */
    public FollowBehavior(Vehicle2 target, Vec3 destination) {
        this.target = target;
        this.destination = destination;
    }

    /**
     * Prepares the behavior
     */
    @Override
    public final void update() {

    }

    /**
     * Animates the behavior
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        if (owner != null) {
            this.position = this.owner.getMount();

            // True when the target strays more than 60 units (3600 squared) from destination. The
            // vehicle then heads home.
            final boolean returnHome = (this.destination != null && this.target != null)
                    && this.target.getMount().distanceSquaredTo(this.destination) > 3600.0F;

            if ((this.target != null) && !returnHome) {
                // A selected target is dropped, so from the next tick the vehicle heads to
                // destination.
                if (!this.target.isSelected()) {
                    this.wanderTime += deltaTime;

                    if (this.wanderTime > this.wanderInterval) {
                        this.wanderTime = 0.0F;

                        // Interval in [0,2000) and sideways direction in (-1,1].
                        this.wanderInterval = (float) Math.random() * 2000.0F;
                        this.wanderDir = 1.0F - 2.0F * (float) Math.random();
                    }

                    final Vec3 targetPos = this.target.getMount();
                    final float targetDistSq = this.position.distanceSquaredTo(targetPos);

                    if (targetDistSq < 49.0F) {
                        this.owner.setEngaged(false);
                    }

                    float turn = -90.0F - (float) Math.atan2(
                            targetPos.getZ() - this.position.getZ(),
                            targetPos.getX() - this.position.getX()) * 180.0F / 3.1415927F - this.owner.getGunPitch();

                    while (turn < -180.0F) {
                        turn += 360.0F;
                    }

                    while (turn > 180.0F) {
                        turn -= 360.0F;
                    }

                    this.owner.steer(turn / 180.0F, 0.0F);

                    // This 20 degree cone decides fire on every tick, replacing the close-range
                    // setting above.
                    if ((turn < 20.0F) && (turn > -20.0F)) {
                        this.owner.setEngaged(true);
                    } else {
                        this.owner.setEngaged(false);
                    }

                    // Backs off inside 2 units, drives forward beyond 5 units, and holds between.
                    // It always strafes sideways by wanderDir.
                    if (targetDistSq < 4.0F) {
                        this.owner.strafe(this.wanderDir, -0.5F);
                    } else if (targetDistSq > 25.0F) {
                        this.owner.strafe(this.wanderDir, 1.0F);
                    } else {
                        this.owner.strafe(this.wanderDir, 0.0F);
                    }
                } else {
                    this.target = null;
                }
            } else {
                // With no target and no destination, no command is issued.
                if (this.destination != null) {
                    float turn = -90.0F - (float) Math.atan2(
                            this.destination.getZ() - this.position.getZ(),
                            this.destination.getX() - this.position.getX()) * 180.0F / 3.1415927F - this.owner.getGunPitch();

                    while (turn < -180.0F) {
                        turn += 360.0F;
                    }

                    while (turn > 180.0F) {
                        turn -= 360.0F;
                    }

                    // Heading home means no fire and full forward strafe.
                    this.owner.setEngaged(false);
                    this.owner.steer(turn / 180.0F, 0.0F);
                    this.owner.strafe(0.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Sets the current vehicle controlled by the behavior
     *
     * @param owner the owner to set
     */
    @Override
    public final void setOwner(Vehicle2 owner) {
        this.owner = owner;
    }

    /**
     * Sets the controller state
     *
     * @param enable true to enable the controller
     */
    @Override
    public final void setEnabled(boolean enable) {
    }

    /**
     * Gets the current vehicle controlled by the behavior
     *
     * @return the current vehicle
     */
    @Override
    public final Vehicle2 getOwner() {
        return this.owner;
    }

    /**
     * Sets the vehicle target
     *
     * @param target the target to set
     */
    public final void setTarget(Vehicle2 target) {
        this.target = target;
    }

    /**
     * Gets the vehicle target
     *
     * @return the vehicle target
     */
    public final Vehicle2 getTarget() {
        return this.target;
    }
}
