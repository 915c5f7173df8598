package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for moving to a destination
 */
public final class PatrolBehavior implements Controller {

    private Vec3 ownerPosition;
    private Vehicle2 owner;
    private Vec3 destination;
    private boolean arrived;
    private float timer;

    {
        this.owner = null;
        this.destination = new Vec3();
        this.arrived = false;
        // Starting above the 100 threshold makes the first update act at once.
        this.timer = 10000.0F;
    }

    /**
     * Creates a default controller
     */
    public PatrolBehavior() {

    }

    /**
     * Updates the arrival state
     */
    private void updateArrival() {
        this.ownerPosition = this.owner.getMount();

        // Counts as arrived within 1 unit (squared distance below 1).
        if (this.ownerPosition.distanceSquaredTo(this.destination) < 1.0F) {
            this.arrived = true;
        } else {
            this.arrived = false;
        }
    }

    /**
     * Prepares the controller
     */
    @Override
    public final void update() {

    }

    /**
     * Animates the controller
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        if (owner != null) {
            this.timer += deltaTime;

            // Decisions are only made once more than 100 of deltaTime has built up.
            if (this.timer > 100.0F) {
                this.timer = 0.0F;

                this.owner.setEngaged(false);

                this.updateArrival();

                if (!this.arrived) {
                    float turn = -90.0F - (float) Math.atan2(
                            this.destination.getZ() - this.ownerPosition.getZ(),
                            this.destination.getX() - this.ownerPosition.getX()) * 180.0F / 3.1415927F - this.owner.getGunPitch();

                    while (turn < -180.0F) {
                        turn += 360.0F;
                    }

                    while (turn > 180.0F) {
                        turn -= 360.0F;
                    }

                    // Proportional steering that saturates at 45 degrees. Example: 22.5 degrees
                    // gives 0.5, and 90 is clamped to 1.
                    float mag = turn / 45.0F;

                    if (mag > 1.0F) {
                        mag = 1.0F;
                    } else if (mag < -1.0F) {
                        mag = -1.0F;
                    }

                    this.owner.steer(mag, 0.0F);
                    // Drives forward at 0.9 while not arrived.
                    this.owner.strafe(0.0F, 0.9F);
                } else {
                    this.owner.strafe(0.0F, 0.0F);
                    this.owner.steer(0.0F, 0.0F);
                }
            }
        }
    }

    /**
     * Sets the current vehicle controlled by the controller
     *
     * @param owner the owner to set
     */
    @Override
    public final void setOwner(Vehicle2 owner) {
        this.owner = owner;
    }

    /**
     * Sets the destination for the owner
     *
     * @param destination the destination to set
     */
    public final void setDestination(Vec3 destination) {
        this.destination.set(destination);

        // owner must be set before setDestination, because updateArrival reads its mount.
        this.updateArrival();

        if (this.arrived) {
            this.owner.strafe(0.0F, 0.0F);
        }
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
     * Gets the current vehicle controlled by the controller
     *
     * @return the current vehicle
     */
    @Override
    public final Vehicle2 getOwner() {
        return this.owner;
    }

    /**
     * Returns true when the owner reached it's destination
     *
     * @return true if the owner reached it's destination
     */
    public final boolean hasArrived() {
        return this.arrived;
    }
}
