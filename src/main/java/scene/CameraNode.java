/*
 * Drives a camera from animated data. load reads the ten shared transform channels and then a zoom
 * channel. Each update evaluates zoom, translation and rotation for the current frame pair and
 * applies them to the camera; the scale and alpha channels are loaded but not used, and draw does
 * nothing.
 */
package scene;

import app.graphics.Camera;
import app.graphics.Joint;
import app.graphics.Renderer;
import io.DataSource;

import javax.microedition.khronos.opengles.GL11;

public final class CameraNode extends SceneNode {
		
	// ******** Fields/Attributes ***************************************************************
	
	private Channel zoom;
	
	private Joint camera;

	private float offsetX;
	
	private float offsetY;
	
	// ********* Constructors ***************************************************************


	public CameraNode() {
		camera = new Joint(Renderer.getWidth(), Renderer.getHeight());
	}				

	// ********** Methods *******************************************************************

	public final Camera getCamera() { return camera; }
	
	public final void setOffset(float x, float y) { offsetX = x; offsetY = y; }
	
	@Override
	public final void update(final float t, final int frameA, final int frameB) {
		// Perspective is set first, then translation, then rotation. update must follow load,
		// because zoom is only created there.
		camera.setPerspective(zoom.evaluate(t, frameA, frameB), offsetX, offsetY);
		camera.translate(translateXChannel.evaluate(t, frameA, frameB), translateYChannel.evaluate(t, frameA, frameB), translateZChannel.evaluate(t, frameA, frameB));
		camera.rotate(rotateXChannel.evaluate(t, frameA, frameB), rotateYChannel.evaluate(t, frameA, frameB), rotateZChannel.evaluate(t, frameA, frameB));
		camera.cancel();
	}

	@Override
	public final void load(final DataSource source, final String path, final int frameCount) {		
		loadChannels(source, frameCount);
		zoom = new Channel();
		zoom.load(source, frameCount);
		// Each load resets the offset to the renderer size, which overwrites any earlier setOffset
		// call.
		offsetX = Renderer.getWidth();
		offsetY = Renderer.getHeight();						
	}

	@Override
	public final void draw(final GL11 gl) { }
	
}
