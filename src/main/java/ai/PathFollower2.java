package ai;

import app.graphics.math.Path;
import app.graphics.math.PathCursor;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for moving along a trail
 */
public final class PathFollower2 implements Controller {

    private Path driver;
    private Vehicle2 owner;
    private PathCursor pathFollower;
    private boolean enabled;
    private VehicleSteering smoother;

    {
        this.owner = null;
        this.pathFollower = new PathCursor();
        // Enabled by default; the scripted drives disable it after registration.
        this.enabled = true;
        this.smoother = new VehicleSteering(false);
    }

    /**
     * Creates a default controller
     */
    public PathFollower2() {

    }

    /**
     * Aligns the owner with the start of the path
     */
    @Override
    public final void update() {
        // driver and owner must both be set before this call.
        this.driver.startCursor(this.pathFollower);
        final float startX = this.pathFollower.getPoint().getX();
        final float startZ = this.pathFollower.getPoint().getZ();
        this.driver.advanceCursor(this.pathFollower, 1.0F);
        this.smoother.setTarget(this.pathFollower.getPoint());

        // Heading in degrees from the path start to the point 1 unit along it. This value is
        // passed to setSpeed.
        float heading = -90.0F - (float) Math.atan2(this.pathFollower.getPoint().getZ() - startZ,
                this.pathFollower.getPoint().getX() - startX) * 180.0F / 3.1415927F;
        this.owner.setSpeed(heading);
        // The cursor is rewound so the owner is given the start point. The smoother is then aimed
        // 3 units along the path.
        this.driver.startCursor(this.pathFollower);
        this.owner.setTarget(this.pathFollower.getPoint());
        this.driver.advanceCursor(this.pathFollower, 3.0F);
        this.smoother.setTarget(this.pathFollower.getPoint());
    }

    /**
     * Animates the controller
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        if (owner != null && this.enabled) {
            // Fire is always off while following a path.
            this.owner.setEngaged(false);

            if (!this.pathFollower.isFinished()) {
                // Advances 1 unit per arrival, possibly several times in one tick. It stops once
                // the path is finished.
                while (this.smoother.isArrived()) {
                    if (this.pathFollower.isFinished()) {
                        return;
                    } else {
                        this.driver.advanceCursor(this.pathFollower, 1.0F);
                        this.smoother.setTarget(this.pathFollower.getPoint());
                    }
                }

                // Checked again because the loop above may have reached the end.
                if (!this.pathFollower.isFinished()) {
                    this.smoother.update(deltaTime, null);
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
        this.smoother.setOwner(owner);
    }

    /**
     * Sets the current path followed by the controller
     *
     * @param driver the path to set
     */
    public final void setDriver(Path driver) {
        this.driver = driver;
    }

    /**
     * Sets the controller state
     *
     * @param enable true to enable the controller
     */
    @Override
    public final void setEnabled(boolean enable) {
        this.enabled = enable;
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
     * Resets the controller
     */
    public final void reset() {
        this.smoother.setSlowdown(1.0F);
    }

    /**
     * Returns true when the controller reached the end of it's path
     *
     * @return true if the controller reached the end of it's path
     */
    public final boolean isFinished() {
        // Returns false while disabled or while the owner's turret yaw exceeds 1e-9. owner must
        // not be null.
        if (!this.enabled || (this.owner.getTurretYaw() > 1E-09F)) {
            return false;
        } else {
            return this.pathFollower.isFinished();
        }
    }

    /**
     * Snaps the vehicle to the start of the path
     */
    public final void snapToPath() {
        // Only rewinds the cursor and the smoother target; the owner is not moved.
        this.driver.startCursor(this.pathFollower);
        this.smoother.setTarget(this.pathFollower.getPoint());
    }
}
