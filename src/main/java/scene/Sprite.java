/*
 * Draws a mesh with standard alpha blending, positioned by the ten shared channels. load reads the
 * mesh name and then the channels, update caches their values for the current frame pair, and draw
 * uses them. Unlike Mask it leaves depth testing alone, and unlike Particles it writes depth when
 * fully opaque.
 */
package scene;

import app.graphics.GlColor;
import app.graphics.MeshGroup;
import io.DataSource;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Sprite extends SceneNode {
	
	// ******** Fields/Attributes ******************************************************************
	
	private MeshGroup mesh;
	
	private float translateX;
	
	private float translateY;
	
	private float translateZ;
	
	private float rotateX;
	
	private float rotateY;
	
	private float rotateZ;
	
	private float scaleX;
	
	private float scaleY;
	
	private float scaleZ;
	
	private float alpha;
	
	// ******** Methods ***************************************************************************

	@Override
	public final void update(final float t, final int frameA, final int frameB) {
		translateX = translateXChannel.evaluate(t, frameA, frameB);
		translateY = translateYChannel.evaluate(t, frameA, frameB);
		translateZ = translateZChannel.evaluate(t, frameA, frameB);
		rotateX = rotateXChannel.evaluate(t, frameA, frameB);
		rotateY = rotateYChannel.evaluate(t, frameA, frameB);
		rotateZ = rotateZChannel.evaluate(t, frameA, frameB);
		scaleX = scaleXChannel.evaluate(t, frameA, frameB);
		scaleY = scaleYChannel.evaluate(t, frameA, frameB);
		scaleZ = scaleZChannel.evaluate(t, frameA, frameB);
		alpha = alphaChannel.evaluate(t, frameA, frameB);
	}
	
	@Override
	public final void load(final DataSource source, final String path, final int frameCount) {
		final String spritePath = path + source.readName();
		mesh = new MeshGroup();
		mesh.load(spritePath);
		loadChannels(source, frameCount);
	}

	@Override
	public final void draw(final GL11 gl) {	
		gl.glEnable(GL10.GL_BLEND);		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPushMatrix();
		// An alpha of exactly 1 keeps depth writes on, while 0.99 turns them off, so a fading
		// sprite does not block what is drawn after it.
		if (alpha < 1) gl.glDepthMask(false); // Transparent objects do not write to the Z buffer
		gl.glTranslatef(translateX, translateY, translateZ);
		gl.glRotatef(rotateY, 0, 1, 0);
		gl.glRotatef(rotateZ, 0, 0, 1);
		gl.glRotatef(rotateX, 1, 0, 0);
		// As in Mask, vertices are scaled, then rotated about X, Z and Y, then translated.
		gl.glScalef(scaleX, scaleY, scaleZ);		
		gl.glColor4f(1, 1, 1, alpha);
		
		mesh.drawAll(gl);
		GlColor.applyColor(gl);
		
		// Depth writes are turned back on unconditionally, which covers both outcomes of the alpha
		// check.
		gl.glDepthMask(true);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
	}

}
