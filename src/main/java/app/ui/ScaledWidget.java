/*
 * Shrinks the layout box by a percentage of its size and centres the child in what remains;
 * drawing passes straight through to the child.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a single element scaled down from the layout.
 *
 */
public final class ScaledWidget implements Element {
	private Element child;
	private float scaleX, scaleY;
	
	public ScaledWidget(Element c, float scale) {
		child = c;
		scaleX = scale/100;
		scaleY = scale/100;
	}
	
	public ScaledWidget(Element c, float scaleX, float scaleY) {
		child = c;
		this.scaleX = scaleX/ 100.0f;
		this.scaleY = scaleY/ 100.0f;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void layout(float x, float y, float width, float height) {
		float eatX = width * scaleX;
		float eatY = height * scaleY;
		// For example, width 200 at scale 10 gives eatX 20, so the child starts 10 in and gets
		// width 180.
		child.layout(x + (eatX/2), y + (eatY/2), width - eatX, height - eatY);
	}
	
	/** {@inheritDoc} */
	@Override
	public final void draw(GL11 gl, float dt) {
		child.draw(gl, dt);
	}
	
}
