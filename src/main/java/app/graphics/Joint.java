package app.graphics;

import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;

/**
 * Camera whose view is built from a rotation and a translation.
 */
public final class Joint extends Camera {

    private Matrix4 jointMatrix = new Matrix4();
    private Vec3 jointOffset = new Vec3();

    public Joint(float width, float height) {
        super(width, height);
    }

    /**
     * Rebuilds the camera matrices from the current rotation and translation.
     */
    public void cancel() {
        // Joins the rotation in viewMatrix with the translation in tempMatrix; call this after
        // rotate or translate, because they update only their own matrix.
        overlay.setIdentity();

        overlay.multiplyInto(jointMatrix, viewMatrix);
        jointMatrix.multiplyInto(overlay, tempMatrix);
        projection.multiplyInto(matrix, overlay);
    }

    /**
     * Translates the camera.
     *
     * @param x
     * @param y
     * @param z
     */
    public void translate(float x, float y, float z) {
        jointOffset.set(x, y, z);

        tempMatrix.setIdentity();
        // The world moves by the negated offset, so the camera sits at (x, y, z).
        tempMatrix.translate(-x, -y, -z);
    }

    /**
     * Rotates the camera.
     *
     * @param pitch
     * @param yaw
     * @param roll
     */
    public void rotate(float pitch, float yaw, float roll) {
        // set the default orientation for the modelview matrix
        viewMatrix.setIdentity();

        // Pitch 0 turns 90 degrees about X; the rotations apply in the order X, Z, Y.
        viewMatrix.rotate(90.0f - pitch, 1.0f, 0.0f, 0.0f);
        viewMatrix.rotate(-roll, 0.0f, 0.0f, 1.0f);
        viewMatrix.rotate(-yaw, 0.0f, 1.0f, 0.0f);
        // For a pure rotation the transpose is the inverse.
        viewMatrix.transposeInto(worldMatrix);
    }

}
