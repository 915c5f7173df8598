/*
 * Plays a mesh sequence once, from progress 0 to 1, at a model matrix with an overlay texture
 * matrix, then switches permanently to a blended blood decal. advance() must be called each frame
 * to move progress; restart() or reset() rewinds to the first frame. The model and overlay
 * matrices are held by reference, so the owner moves the effect by changing them.
 */
package app.units;

import app.graphics.MeshSequence;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

public final class FadeEffect {

	private float progress;
	private boolean finished = false;

	/**
	 * Passed through to the decal draw once the sequence has finished.
	 */
	private boolean looping;

	private Matrix4 model;
	private Matrix4 overlayMatrix;

	private MeshSequence fadeCurve;
	private MeshSequence activeCurve;

	public FadeEffect(Matrix4 model, Matrix4 overlayMatrix, MeshSequence fadeCurve,
                      boolean loops) {
		
		looping = loops;
		
		this.model = model;
		this.overlayMatrix = overlayMatrix;

		this.fadeCurve = fadeCurve;
		activeCurve = fadeCurve;
	}

	public final void restart() {

		finished = false;
		activeCurve = fadeCurve;
		progress = 0.0f;
	}

	public final void reset() {

		finished = false;
		activeCurve = fadeCurve;
		progress = 0.0f;
	}

	public final void render(GL11 gl) {

		// Depth writes are off while the blended decal draws so it does not hide what lies behind
		// it. They are turned back on after the pop.
		if (finished) {

			gl.glPushMatrix();
			{

				gl.glDepthMask(false);
				
				model.multGL(gl);

				gl.glEnable(GL11.GL_BLEND);
				gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

				PedestrianAssets.drawBlood(gl, looping);

				gl.glDisable(GL11.GL_BLEND);
			}
			gl.glPopMatrix();

			gl.glDepthMask(true);
		} else {

			gl.glPushMatrix();

			// The texture matrix is loaded from the overlay before the draw and reset to identity
			// afterwards, so later draws are not affected.
			gl.glMatrixMode(GL11.GL_TEXTURE);
			{

				overlayMatrix.loadGL(gl);
			}
			gl.glMatrixMode(GL11.GL_MODELVIEW);

			PedestrianAssets.bindBody(gl);

			gl.glPushMatrix();
			{

				model.multGL(gl);

				activeCurve.draw(gl, progress);
			}
			gl.glPopMatrix();

			// Reset the texture matrix.

			gl.glMatrixMode(GL11.GL_TEXTURE);
			{

				gl.glLoadIdentity();
			}
			gl.glMatrixMode(GL11.GL_MODELVIEW);

			gl.glPopMatrix();
		}
	}

	/**
	 * Draws the current frame under an extra transform whether or not the sequence has finished.
	 */
	public final void renderAt(GL11 gl, Matrix4 matrix) {

		gl.glPushMatrix();
		{
			matrix.multGL(gl);

			model.multGL(gl);
			activeCurve.draw(gl, progress);
		}
		gl.glPopMatrix();
	}

	public final void advance(float delta) {

		if (progress < 1.0f) {
			
			// progress is clamped at 1, and finished is set once the sum reaches 1.
			progress += activeCurve.duration * delta;

			// Example: duration 0.002 and delta 16 add 0.032 per call, so the sequence finishes
			// after 32 calls.
			if (progress >= 1.0f) {
				
				progress = 1.0f;
				finished = true;
			}
		}
	}
}
