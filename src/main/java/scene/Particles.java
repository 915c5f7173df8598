/*
 * Draws a mesh additively, so its colours add onto the frame instead of replacing it. load reads
 * the mesh name and then the ten transform channels, and update caches their values for the
 * current frame pair. draw uses the cached values with depth writes off, so overlapping particles
 * do not hide each other; depth testing is left as it stands.
 */
package scene;

import app.graphics.GlColor;
import app.graphics.MeshGroup;
import io.DataSource;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Particles extends SceneNode {
	
	// ******* Fields/Attribute ****************************************************************
	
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

	// ******** Methods **************************************************************************
	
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
		final String particlePath = path + source.readName();
		mesh = new MeshGroup();
		mesh.load(particlePath);
		loadChannels(source, frameCount);
	}

	@Override
	public final void draw(final GL11 gl) {	
		gl.glEnable(GL10.GL_BLEND);		
		// With additive blending, a destination of 0.5 plus a source of 0.4 at alpha 0.5 gives 0.5
		// + 0.2 = 0.7, so overlaps brighten.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);		
		// Fragments with alpha at or below 0.00001 are discarded, so fully faded parts leave the
		// frame untouched.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.00001f);
		gl.glEnable(GL10.GL_ALPHA_TEST);		
		gl.glDepthMask(false);
		gl.glPushMatrix();
		gl.glTranslatef(translateX, translateY, translateZ);
		gl.glRotatef(rotateY, 0, 1, 0);
		gl.glRotatef(rotateZ, 0, 0, 1);
		gl.glRotatef(rotateX, 1, 0, 0);
		gl.glScalef(scaleX, scaleY, scaleZ);		
		gl.glColor4f(1, 1, 1, alpha);		
		mesh.drawAll(gl);
		GlColor.applyColor(gl);
		gl.glPopMatrix();
		// Depth writes, blending and alpha testing are set to fixed values after drawing, not
		// restored to their earlier state.
		gl.glDepthMask(true);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_ALPHA_TEST);
	}

}
