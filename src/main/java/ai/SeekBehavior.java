package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for following the player
 */
public final class SeekBehavior implements Controller {

    private Vec3 position;
    private Vehicle2 owner;
    private CameraRig navigator;

    {
        this.owner = null;
        // The rig is fetched once at construction, so WorldRenderer must already hold its
        // environment.
        this.navigator = WorldRenderer.getInstance().getEnvironment();
    }

    /**
     * Creates a default behavior
     */
    public SeekBehavior() {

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

            final Vehicle2 targetUnit = this.navigator.getTarget();

            if (targetUnit != null) {
                final Vec3 targetPos = targetUnit.getMount();
                // Degrees from the owner to the player, shifted by -90 and made relative to the
                // owner's gun pitch.
                float turn = -90.0F - (float) Math.atan2(
                        targetPos.getZ() - this.position.getZ(),
                        targetPos.getX() - this.position.getX()) * 180.0F / 3.1415927F - this.owner.getGunPitch();

                // Wraps into [-180,180] so the steer input turn / 180 stays in [-1,1].
                while (turn < -180.0F) {
                    turn += 360.0F;
                }

                while (turn > 180.0F) {
                    turn -= 360.0F;
                }

                this.owner.steer(turn / 180.0F, 0.0F);

                // Beyond 6 units (36 squared) it drives forward and holds fire. Inside that range
                // no strafe call is made and fire depends only on a 15 degree cone.
                if (this.position.distanceSquaredTo(targetPos) > 36.0F) {
                    this.owner.setEngaged(false);
                    this.owner.strafe(0.0F, 0.5F);
                } else {
                    if ((turn < 15.0F) && (turn > -15.0F)) {
                        this.owner.setEngaged(true);
                    } else {
                        this.owner.setEngaged(false);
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
}
