package app.ui;

import javax.microedition.khronos.opengles.GL11;

// Any hierarchical element that can be positioned and displayed on the screen.
public interface Element {

	// Assign the element to a certain size and position on screen.
	void layout(float x, float y, float w, float h);

	// Render the element and all of its children.
	void draw(GL11 gl, float dt);
	
}
