package app.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a group of elements sharing the same rectangle.
 *
 */
public final class WidgetGroup implements Element {
	/**
	 * Fixed capacity of 12 children.
	 */
	private Element children[] = new Element[12];
	private int childCount = 0;
	
	/** {@inheritDoc} */
	@Override
	public final void layout(float x, float y, float width, float height) {
	}
	
	/** Add a child to this group with a given rectangle */
	public final void add(Element c, float cx, float cy, float cwidth, float cheight) {
		// Children are laid out once here. The group's own layout ignores its rectangle.
		children[childCount] = c;
		c.layout(cx, cy, cwidth, cheight);
		childCount++;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void draw(GL11 gl, float dt) {
		for (int ii=0; ii < childCount; ++ii)
			children[ii].draw(gl, dt);
	}
	
}
