package app.graphics;

import app.graphics.math.Direction;
import app.graphics.math.Vec3;

/**
 * Look-at camera.
 */
public final class LookAtCamera extends Camera {
	private Vec3 start;

	private Vec3 target;

	private Direction forward;

	private Direction right2;

	private Direction up;

	/**
	 * Creates a new camera.
	 * 
	 * @param aWidth
	 *            Screen width.
	 * @param aHeight
	 *            Screen height.
	 */
	public LookAtCamera(final float aWidth, final float aHeight) {
		super(aWidth, aHeight);

		start = new Vec3();
		target = new Vec3();
		forward = new Direction();
		right2 = new Direction();
		up = new Direction();
	}

	/** Sets camera look-at settings. */
	public final void update() {
		final float distance = target.distanceTo(start);

		// If start and target coincide, the direction is undefined, so all matrices keep their
		// previous values.
		if (distance > 1.e-6f) {
			forward
					.set((target.getX() - start.getX()) / distance, (target.getY() - start.getY()) / distance,
							(target.getZ() - start.getZ()) / distance);

			// The up hint must not be near-parallel to forward, or their cross product tends to
			// zero. For forward (0, 1, 0), the X axis is used.
			if (Math.abs(forward.getY()) < 0.95f) {
				up.set(0.0f, 1.0f, 0.0f);
			} else {
				if (Math.abs(forward.getX()) < 0.95f) {
					up.set(1.0f, 0.0f, 0.0f);
				} else {
					up.set(0.0f, 0.0f, 1.0f);
				}
			}

			forward.cross(right2, up);
			right2.normalize();
			// up is recomputed from right2 and forward so the three axes are orthonormal, which
			// lets the transpose of viewMatrix serve as its inverse.
			right2.cross(up, forward);
			// set view matrix
			viewMatrix.setElements(right2.getX(), up.getX(), -forward.getX(), 0.0f, right2.getY(), up.getY(), -forward
					.getY(), 0.0f, right2.getZ(), up.getZ(), -forward.getZ(), 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
			// reverse view-matrix for world matrix
			viewMatrix.transposeInto(worldMatrix);
			// set world-space-origin translation
			tempMatrix.setIdentity();
			// Moves the eye position to the origin before the rotation is applied.
			tempMatrix.translate(-start.getX(), -start.getY(), -start.getZ());
			// combine camera view with origin translation
			viewMatrix.multiplyInto(overlay, tempMatrix);
			// apply projection, concatenate matrices
			projection.multiplyInto(matrix, overlay);
		}
	}

	/**
	 * Set target point.
	 * 
	 * @param x
	 *            X coordinate.
	 * @param y
	 *            Y coordinate.
	 * @param z
	 *            Z coordinate.
	 */
	public final void setTarget(final float x, final float y, final float z) {
		// Takes effect only on the next update().
		target.set(x, y, z);
	}

	/**
	 * Set start point.
	 * 
	 * @param x
	 *            X coordinate.
	 * @param y
	 *            Y coordinate.
	 * @param z
	 *            Z coordinate.
	 */
	public final void setStart(final float x, final float y, final float z) {
		start.set(x, y, z);
	}
}
