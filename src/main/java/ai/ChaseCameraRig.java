/*
 * Replaces the base rig's camera placement with a wider view. The eye sits 4.2 units behind the
 * followed vehicle along its turret-pitch heading and 6 units up. It looks at a point 2.8 units
 * ahead at mount height.
 */
package ai;

import app.graphics.math.Direction;

/**
 * Represents a camera rig following a vehicle from further behind
 */
public final class ChaseCameraRig extends CameraRig {

    /**
     * Creates a default rig
     */
    public ChaseCameraRig() {

    }

    /**
     * Updates the camera
     *
     * @param deltaTime the elapsed time
     */
    @Override
    public final void updateCamera(float deltaTime) {
        // A negative deltaTime skips the update. With no target, the last stored position and
        // offset are reused.
        if (!(deltaTime < 0.0F)) {
            if (this.target != null) {
                this.position = this.target.getMount();

                this.heading = this.target.getTurretPitch();

                this.view.setIdentity();
                this.view.rotate(this.heading, 0.0F, 1.0F, 0.0F);
                this.view.transformVector(this.offset, Direction.DIR_NEG_Z);
            }

            this.camera.setStart(this.position.getX() - this.offset.getX() * 4.2F,
                    this.position.getY() + 6.0F, this.position.getZ() - this.offset.getZ() * 4.2F);
            this.camera.setTarget(this.position.getX() + this.offset.getX() * 2.8F,
                    this.position.getY(), this.position.getZ() + this.offset.getZ() * 2.8F);
            this.camera.update();
        }
    }
}
