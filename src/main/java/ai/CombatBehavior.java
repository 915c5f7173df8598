/*
 * Keeps a vehicle at the point where it was assigned and reacts to the environment rig's target by
 * squared distance. Each update recomputes three flags. Aiming holds when the target is 4 to 7
 * units away and the owner is within 3 units of its post. inRange holds under 5.5 units.
 * Retreating holds beyond 8 units and clears the other two. Aiming steers toward the target
 * through a VehicleSteering, inRange runs a Scanner, and retreating steers back to the post.
 * Whenever the scan is not running, firing, visibility and driving are switched off.
 */
package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Vec3;
import app.units.HeavyWalkerUnit;
import app.units.PunisherUnit;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for engaging the player near its post
 */
public final class CombatBehavior implements Controller {

    private Vehicle2 owner;
    private boolean inRange;
    private boolean aiming;
    private boolean retreating;
    /**
     * The owner's mount is copied once in setOwner and never updated, so it acts as the fixed post
     * that aiming and retreating are measured from.
     */
    private Vec3 lastPosition;
    private boolean active;
    private VehicleSteering aim;
    private Scanner chase;
    private WorldRenderer services;

    {
        this.lastPosition = new Vec3();
        this.active = true;
        this.aim = new VehicleSteering(false);
        this.chase = new Scanner();
        this.services = WorldRenderer.getInstance();
    }

    /**
     * Creates a default behavior
     */
    public CombatBehavior() {

    }

    /**
     * Prepares the behavior
     */
    @Override
    public final void update() {
        this.aim.followTarget(this.lastPosition);
    }

    /**
     * Animates the behavior
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        if (active) {
            // A selected owner is kept silent and still, and no distances are evaluated.
            if (this.owner.isSelected()) {
                this.owner.setEngaged(false);
                this.owner.setVisible(false);
                this.owner.setDriving(false);
            } else {
                Vehicle2 target = this.services.getEnvironment().getTarget();

                if (target != null) {
                    // Owners more than 14 units (196 squared) from the reference position skip the
                    // frame entirely and keep their previous outputs.
                    if (height.distanceSquaredTo(this.owner.getMount()) > 196.0F) {
                        return;
                    }

                    final float distSq = target.getMount().distanceSquaredTo(this.owner.getMount());
                    final float lastDistSq = lastPosition.distanceSquaredTo(this.owner.getMount());

                    if ((distSq > 16.0F) && (distSq < 49.0F) && (lastDistSq < 9.0F)) {
                        this.aiming = true;
                    } else {
                        this.aiming = false;
                    }

                    // Example: a target 6 units off gives distSq 36, so aiming may hold but
                    // inRange is false and the outputs below are switched off. At 5 units (25)
                    // both flags hold.
                    if (distSq < 30.25F) {
                        this.inRange = true;
                    } else {
                        this.inRange = false;
                    }

                    if (distSq > 64.0F) {
                        this.retreating = true;

                        this.inRange = false;
                        this.aiming = false;
                    } else {
                        this.retreating = false;
                    }

                    if (this.aiming) {
                        this.aim.setTarget(target.getMount());

                        this.aim.update(deltaTime, null);
                    } else {
                        this.owner.strafe(0.0F, 0.0F);
                    }

                    if (this.inRange) {
                        this.chase.update(deltaTime, null);
                    } else {
                        this.owner.setEngaged(false);
                        this.owner.setVisible(false);
                        this.owner.setDriving(false);
                    }

                    // This runs after the inRange branch, so its switch-offs come last. A distSq
                    // above 64 has already forced inRange false, so the chase scanner did not run
                    // this frame.
                    if (this.retreating) {
                        this.aim.setTarget(this.lastPosition);

                        this.aim.update(deltaTime, null);

                        this.owner.setEngaged(false);
                        this.owner.setVisible(false);
                        this.owner.setDriving(false);
                    }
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
        this.aim.setOwner(owner);
        this.chase.setOwner(owner);

        final Vec3 pos = owner.getMount();
        this.lastPosition.set(pos);

        // The Scanner range is chosen by unit type; other types leave the Scanner range untouched.
        if (owner instanceof HeavyWalkerUnit) {
            this.chase.setFarRange();
        } else if (owner instanceof PunisherUnit) {
            this.chase.setNearRange();
        }
    }

    /**
     * Sets the controller state
     *
     * @param enable true to enable the controller
     */
    @Override
    public final void setEnabled(boolean enable) {
        this.active = enable;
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
}
