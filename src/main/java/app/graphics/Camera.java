package app.graphics;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;

/**
 * 3D viewport construction.
 */
public abstract class Camera {
	/** Screen width. */
	private float screenWidth = 0.0f;

	/** Screen height. */
	private float screenHeight = 0.0f;

	/** Projection. */
	protected Matrix4 projection;

	/** Camera orientation. */
	protected Matrix4 viewMatrix;

	/** Inverse view orientation (world). */
	public Matrix4 worldMatrix;

	/** Origin translation matrix. */
	protected Matrix4 tempMatrix;

	/** Projection and view matrix. */
	protected Matrix4 matrix;

	/** View matrix with origin translation. */
	protected Matrix4 overlay;

	/** Temporary vector */
	private Vec3 eye;

	/**
	 * Create new camera.
	 * 
	 * @param aWidth
	 *            Screen width.
	 * @param aHeight
	 *            Screen height.
	 */
	public Camera(final float aWidth, final float aHeight) {
		projection = new Matrix4();
		viewMatrix = new Matrix4();
		worldMatrix = new Matrix4();
		tempMatrix = new Matrix4();
		matrix = new Matrix4();
		overlay = new Matrix4();
		eye = new Vec3();

		screenWidth = aWidth;
		screenHeight = aHeight;
		// Default vertical field of view is 45 degrees.
		setPerspective(45.0f, aWidth, aHeight);
	}

	/**
	 * @return Projection and camera matrix.
	 */
	public final Matrix4 getMatrix() {
		return matrix;
	}

	/**
	 * Create perspective projection.
	 * 
	 * @param angle
	 *            Angle of view in degrees.
	 * @param screenW
	 *            Screen widht.
	 * @param screenH
	 *            Screen height.
	 */
	public final void setPerspective(final float angle, final float screenW, final float screenH) {
		// Aspect ratio is width over height; screenH must not be zero.
		final float ratio = screenW / screenH;
		// PI * angle / 360 is half the angle in radians. For 45 degrees, tan(22.5 degrees) is
		// about 0.414, the half-height of the frustum; the width is scaled by ratio.
		final float size = 1.0f * (float) Math.tan(((float) Math.PI * angle) / 360.0);
		final float offset = -size;

		projection.setIdentity();
		projection.setFrustum(offset * ratio, size * ratio, offset, size);
	}

	/**
	 * Calculates screen coordinates of given vector.
	 * 
	 * @param screen
	 *            Screen coordinates.
	 * @param world
	 *            World coordinates.
	 */
	public final void project(final Vec3 screen, final Vec3 world) {
		matrix.transformVector(eye, world);

		// A point with w equal to 0 cannot be divided, so it is moved far off-screen and marked
		// invalid.
		if (eye.getW() == 0.0f) {
			screen.set(-10000000.0f, -10000000.0f, -10000000.0f);
			screen.invalidate();
		} else {
			// Maps clip coordinates from -1..1 to pixels, with y flipped so 0 is the top. For
			// example, x/w = 0 gives screenWidth / 2. Depth is kept as z/w.
			screen.set((eye.getX() / eye.getW() * 0.5f + 0.5f) * screenWidth,
					(eye.getY() / eye.getW() * -0.5f + 0.5f) * screenHeight, eye.getZ() / eye.getW());
		}
	}

	/**
	 * Load the view matrix with origin translation.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void drawOverlay(final GL11 gl) {
		// overlay is the view matrix with the origin translation and no projection.
		overlay.loadGL(gl);
	}

	/**
	 * Setup for 3D scene.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void draw(final GL11 gl) {
		projection.loadGL(gl);
	}
}
