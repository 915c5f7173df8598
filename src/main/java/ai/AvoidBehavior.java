package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller that holds its post and engages the player when close
 */
public final class AvoidBehavior implements Controller {

    private Vehicle2 owner;
    private boolean evading;
    private Vec3 offset;
    private VehicleSteering seeker;
    private Scanner avoider;
    private WorldRenderer services;

    {
        this.evading = false;
        // offset holds the post position; setOwner copies the owner's mount into it.
        this.offset = new Vec3();
        this.seeker = new VehicleSteering(false);
        this.avoider = new Scanner();
        this.services = WorldRenderer.getInstance();
    }

    /**
     * Creates a default behavior
     */
    public AvoidBehavior() {

    }

    /**
     * Prepares the behavior
     */
    @Override
    public final void update() {
        this.seeker.followTarget(this.offset);
    }

    /**
     * Animates the behavior
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        Vehicle2 target = this.services.getEnvironment().getTarget();

        if (target != null) {
            // Nothing is done while the owner is more than 14 units (196 squared) from the
            // reference position.
            if (height.distanceSquaredTo(this.owner.getMount()) > 196.0F) {
                return;
            }

            final float distSq = target.getMount().distanceSquaredTo(this.owner.getMount());

            // By De Morgan this is true only when the owner is within 1 unit of its post and the
            // player is within 5 units.
            if (!((this.offset.distanceSquaredTo(this.owner.getMount()) > 1.0F) || !(distSq < 25.0F))) {
                this.evading = true;
            } else {
                this.evading = false;
            }

            // The Scanner takes over only at the post. Otherwise VehicleSteering drives back to
            // the post with slowdown 0.8.
            if (this.evading) {
                this.owner.strafe(0.0F, 0.0F);
                this.avoider.update(deltaTime, null);
            } else {
                this.seeker.setSlowdown(0.8F);
                this.seeker.setTarget(this.offset);
                this.seeker.update(deltaTime, null);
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
        this.seeker.setOwner(owner);
        this.avoider.setOwner(owner);

        // owner must not be null here, and update also uses it without a check.
        final Vec3 pos = owner.getMount();
        this.offset.set(pos);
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
