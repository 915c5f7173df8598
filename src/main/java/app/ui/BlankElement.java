package app.ui;

import javax.microedition.khronos.opengles.GL11;

// Invisible element that doesn't draw anything
public final class BlankElement implements Element {

	// does nothing
	public final void layout(float x, float y, float w, float h) {
	}

	// does nothing
	public final void draw(GL11 gl, float dt) {
	}

}
