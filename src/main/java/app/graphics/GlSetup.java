package app.graphics;

import javax.microedition.khronos.opengles.GL11;

/**
 * Preset common GL functions.
 */
public final class GlSetup {
	/** No init. */
	private GlSetup() {
	}

	/**
	 * Setup 2D projection.
	 * 
	 * @param gl
	 *            GL pipeline.
	 * @param width
	 *            Surface width.
	 * @param height
	 *            Surface height.
	 */
	public static void setupProjection(final GL11 gl, final float width, final float height) {
		// make adjustments for screen ratio
		gl.glMatrixMode(GL11.GL_PROJECTION);
		// top = 0 and bottom = height put the origin in the upper left with y growing downward;
		// the depth range is -10000 to 10000.
		gl.glLoadIdentity();
		// adjust origin to be screen upper left hand corner
		gl.glOrthof(0.0f, width, height, 0.0f, -10000.0f, 10000.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The viewport is the surface size, truncated to whole pixels.
		gl.glViewport(0, 0, (int) width, (int) height);
	}

	/**
	 * Setup render state.
	 * 
	 * @param gl
	 *            GL pipeline.
	 * @param width
	 *            Surface width.
	 * @param height
	 *            Surface height.
	 */
	public static void setupState(final GL11 gl, final float width, final float height) {
		gl.glViewport(0, 0, (int) width, (int) height);
		// set state
		gl.glDisable(GL11.GL_LIGHTING);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnable(GL11.GL_CULL_FACE);
		// CCW front faces with back faces culled. ParticleEmitter switches to CW for its emitters
		// and switches back.
		gl.glFrontFace(GL11.GL_CCW);
		gl.glCullFace(GL11.GL_BACK);
		gl.glShadeModel(GL11.GL_SMOOTH);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		// The blend function is preset while blending stays off; ParticleEmitter enables blending
		// around its own draw.
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL11.GL_BLEND);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		// set clear color
		gl.glClearColor(0.3f, 0.3f, 0.3f, 1.0f);
	}
}
