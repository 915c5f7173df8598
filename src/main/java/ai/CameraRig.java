package ai;

import app.graphics.Camera;
import app.graphics.LookAtCamera;
import app.graphics.Renderer;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import app.units.Vehicle2;
import com.telrafen.mission.GameSettings;

/**
 * Represents a camera rig following a vehicle and forwarding input to it
 */
public class CameraRig {

    protected Vec3 position;
    protected float heading;
    protected Vehicle2 target;
    private Vehicle2 activeNode;
    protected Matrix4 view;
    protected Direction offset;
    private boolean enabled;
    protected LookAtCamera camera;

    {
        this.target = null;
        this.activeNode = null;
        this.view = new Matrix4();
        this.offset = new Direction();
        this.enabled = false;
        this.camera = new LookAtCamera(Renderer.getWidth(), Renderer.getHeight());
    }

    /**
     * Returns the squared distance to another point
     *
     * @param distTo the point to measure
     * @return the squared distance to the point
     */
    public final float distanceSquaredTo(Vec3 distTo) {
        // 100000 is returned when there is no target.
        return (this.target == null) ? 100000.0F : this.target.getMount().distanceSquaredTo(distTo);
    }

    /**
     * Updates the camera
     *
     * @param deltaTime the elapsed time
     */
    public void updateCamera(float deltaTime) {
        // Negative deltaTime skips the update. NaN still passes because !(NaN < 0) is true.
        if (!(deltaTime < 0.0F)) {
            if (this.target != null) {
                this.position = this.target.getMount();

                this.heading = this.target.getTurretPitch();

                this.view.setIdentity();
                this.view.rotate(this.heading, 0.0F, 1.0F, 0.0F);
                // offset becomes the negative-Z direction rotated by the target's turret pitch
                // about Y.
                this.view.transformVector(this.offset, Direction.DIR_NEG_Z);
            }

            // The eye sits 3 units behind along offset and 5 up, looking 2 units ahead at mount
            // height. position must already be set by setTarget.
            this.camera.setStart(
                    this.position.getX() - this.offset.getX() * 3.0F,
                    this.position.getY() + 5.0F,
                    this.position.getZ() - this.offset.getZ() * 3.0F);
            this.camera.setTarget(this.position.getX() + this.offset.getX() * 2.0F,
                    this.position.getY(), this.position.getZ() + this.offset.getZ() * 2.0F);
            this.camera.update();
        }
    }

    /**
     * Changes the direction of the source-vehicle
     *
     * @param x the horizontal position of the mouse
     * @param y the vertical position of the mouse
     */
    public final void steer(float x, float y) {
        // With simple controls both axes go to strafe. Otherwise y goes to strafe and x is scaled
        // by -1/3 and sent to steer.
        if (GameSettings.simpleControls) {
            if (this.target != null) {
                this.target.strafe(x, y);
            }
        } else {
            if (this.target != null) {
                this.target.strafe(0.0F, y);
                this.target.steer(-x / 3.0F, 0.0F);
            }
        }
    }

    /**
     * Sets the source node
     *
     * @param target the source to set
     */
    public final void setTarget(Vehicle2 target) {
        // target must not be null, since getMount is called on it. activeNode tracks the same
        // vehicle.
        this.activeNode = target;
        this.target = target;
        this.position = target.getMount();
        target.markDirty();
    }

    /**
     * Sets the engaged state
     *
     * @param toggle true to make the source-vehicle fire the cannon
     */
    public final void setEnabled(boolean toggle) {
        if (this.target != null) {
            this.target.setEngaged(toggle);
        }
    }

    /**
     * Gets the active state
     *
     * @return true if the source-vehicle is currently selected
     */
    public final boolean isActive() {
        // False until a target has been set.
        return (this.activeNode == null) ? false : this.activeNode.isSelected();
    }

    /**
     * Gets the source node
     *
     * @return the source node
     */
    public final Vehicle2 getTarget() {
        return this.target;
    }

    /**
     * Sets the source-vehicle visibility state
     *
     * @param toggle the state to pass to the source-vehicle
     */
    public final void setReverse(boolean toggle) {
        if (this.target != null) {
            // This toggle is passed to setVisible on the vehicle.
            this.target.setVisible(toggle);
        }
    }

    /**
     * Changes the direction of the source-vehicle
     *
     * @param x the horizontal position of the joystick
     * @param y the vertical position of the joystick
     */
    public final void applyInput(float x, float y) {
        // Does nothing unless simple controls are on and a target exists. Both axes are scaled by
        // steeringScale before the optional sign flips.
        if (GameSettings.simpleControls && this.target != null) {
            final float xAxis = GameSettings.steeringScale * x;
            final float yAxis = GameSettings.steeringScale * y;

            final float steering = GameSettings.revertBrake ? -xAxis : xAxis;
            final float throttle = GameSettings.revertAccelerate ? -yAxis : yAxis;

            this.target.steer(steering, throttle);
        }
    }

    /**
     * Sets the source-vehicle driving state
     *
     * @param toggle the state to pass to the source-vehicle
     */
    public final void setHandbrake(boolean toggle) {
        if (this.target != null) {
            // This toggle is passed to setDriving on the vehicle.
            this.target.setDriving(toggle);
        }
    }

    /**
     * Gets the current position
     *
     * @return the current position
     */
    public final Vec3 getPosition() {
        return this.position;
    }

    /**
     * Gets the x position
     *
     * @return the x position
     */
    public final float getX() {
        // These accessors need position to have been set by setTarget.
        return this.position.getX();
    }

    /**
     * Gets the current y position
     *
     * @return the current y position
     */
    public final float getY() {
        return this.position.getY();
    }

    /**
     * Gets the current z position
     *
     * @return the current z position
     */
    public final float getZ() {
        return this.position.getZ();
    }

    /**
     * Gets the current camera
     *
     * @return the current camera
     */
    public final Camera getCamera() {
        return this.camera;
    }
}
