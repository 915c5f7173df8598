/*
 * Draws a horizontal bar filled in proportion to a value clamped to 0..1: a full-width background
 * quad, then a foreground quad scaled to value times the width, with the texture matrix cropped to
 * match. The bar is barHeight tall and centered vertically in the layout box. layout stores the
 * box and sizes the touch region, and attach must be called to register that region so the
 * slider's touch handler gets events.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;

// Horizontal bar element showing a value between 0 and 1
public final class ScaleSlider implements Element {
	// properties
	float boundsX;
	private float boundsY;
	float boundsWidth;
	private float boundsHeight;
	private float value;
	
	boolean visible;
	private TouchRegion node;
	
	//  touch handler
	private TouchHandler touchHandler;

	// icons
	private Texture controlsMesh;
	private MeshBuffer backIcon;
	private MeshBuffer frontIcon;

	// layout
	private float barHeight;
	
	public ScaleSlider(float barHeight) {
		visible = true;
		node = null;
		touchHandler = new SliderTouchHandler(this);
		controlsMesh = ModelCache.getInstance().load("ui/controls");
		backIcon = BufferPool.getInstance().getMesh("ui/scale_back");
		frontIcon = BufferPool.getInstance().getMesh("ui/scale_front");
		
		// set up touch events
		node = new TouchRegion(touchHandler);
		
		// set height of bar graph
		this.barHeight = barHeight;
	}
	
	public final float getValue() {
		return value;
	}
	
	public final void setValue(float v) {
		value = v;
		
		// Clamps out-of-range input, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0, so the foreground
		// never grows past the bar's width.
		if (value < 0.0f) {
			value = 0.0f;
		}
		
		if (value > 1.0f) {
			value = 1.0f;
		}
	}
	
	public final void layout(float x, float y, float w, float h) {
		// set layout
		boundsX = x;
		boundsY = y;
		boundsWidth = w;
		boundsHeight = h;
		
		// update touch node
		if (node != null) {
			node.setBounds(x, x + w, y, y + h);
		}
	}
	
	public final void draw(GL11 gl, float dt) {
		if (!visible) {
			return;
		}
		
		// set UI texture
		controlsMesh.bind(gl);
		
		// reset the current matrix
		gl.glLoadIdentity();
		
		// draw background icon
		gl.glPushMatrix();
		// Centers the bar vertically, e.g. box y 100 and height 40 with barHeight 10 puts its top
		// at 115.
		gl.glTranslatef(boundsX, boundsY + boundsHeight / 2.0f - barHeight / 2.0f, 0.0f);
		gl.glScalef(boundsWidth, -barHeight, 1.0f);
		backIcon.draw(gl);
		gl.glPopMatrix();
		
		// set partial texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		// Maps texture u from 0..1 onto 1-value..1, so with value 0.25 only the last quarter of
		// the foreground image is sampled, matching the quarter-width quad below.
		gl.glTranslatef(1.0f - value, 1.0f, 1.0f);
		gl.glScalef(value, 1.0f, 1.0f);
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		// draw foreground icon
		gl.glPushMatrix();
		gl.glTranslatef(boundsX, boundsY + boundsHeight / 2.0f - barHeight / 2.0f, 0.0f);
		gl.glScalef(boundsWidth * value, -barHeight, 1.0f);
		frontIcon.draw(gl);
		gl.glPopMatrix();
		
		// clear texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// Resets the texture matrix so later quads are not drawn with the cropped mapping.
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	public final void attach() {
		TouchDispatcher.getInstance().register(node);
	}
}
