/*
 * Draws an untextured black quad over its layout box. Its alpha rises from 0 by fadeSpeed*dt each
 * frame, and once k exceeds 1 nothing more is drawn and isFaded returns true. With fadeSpeed
 * 0.0003, dt must add up to just over 3333 to finish.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.math.Matrix4;

/**
 * Fade in a background image
 *
 */
public final class FadeInWidget implements Element {
	private Matrix4 transform = new Matrix4();
	private float fadeSpeed = 0;
	private float k = 0;
	private float r, g, b;
	private MeshBuffer imageAtlas;

	public FadeInWidget() {
		fadeSpeed = 0.0003f;
		r = 0;
		g = 0;
		b = 0;
		imageAtlas = BufferPool.getInstance().getMesh("ui/ui");
	}
	
	@Override
	public final void layout(float x, float y, float maxWidth, float maxHeight) {
		transform.setIdentity();
		transform.translate(x, y, 0);
		// The negative height flips the mesh's y axis within the box.
		transform.scale(maxWidth, -maxHeight, 1);
	}
	
	@Override
	public final void draw(GL11 gl, float dt) {
		if (k <= 1) {
			k += fadeSpeed*dt;
		
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPushMatrix();
			transform.multGL(gl);
			gl.glColor4f(r, g, b, k);
			imageAtlas.draw(gl);
			GlColor.applyColor(gl);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}
	
	public final boolean isFaded() {
		return (k>1);
	}

}
