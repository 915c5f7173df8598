/*
 * Draws an untextured black quad with alpha 1-k, so the box starts opaque and clears as k grows by
 * fadeSpeed*dt. With fadeSpeed 0.001, dt must add up to just over 1000, after which draw does
 * nothing.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.math.Matrix4;

/**
 * Fade out a background image
 *
 */
public final class FadeOutWidget implements Element {
	private Matrix4 transform = new Matrix4();
	private float fadeSpeed = 0;
	private float k = 0;
	private float r, g, b;
	private MeshBuffer bg;

	public FadeOutWidget() {
		fadeSpeed = 0.001f;
		r = 0;
		g = 0;
		b = 0;
		bg = BufferPool.getInstance().getMesh("ui/ui");
	}
	
	@Override
	public final void layout(float x, float y, float maxWidth, float maxHeight) {
		transform.setIdentity();
		transform.translate(x, y, 0);
		transform.scale(maxWidth, -maxHeight, 1);
	}
	
	@Override
	public final void draw(GL11 gl, float dt) {
		if (k <= 1) {
			k += fadeSpeed*dt;
		
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPushMatrix();
			
			transform.multGL(gl);
			gl.glColor4f(r, g, b, 1-k);
			bg.draw(gl);
			
			// Restores the shared GL color after the fixed black; texturing is then re-enabled for
			// later draws.
			GlColor.applyColor(gl);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}

}
