package app.ui;

import javax.microedition.khronos.opengles.GL11;

// Block of children elements with layouts sized by relative weights.
// This element also optionally aligns the children vertically instead of horizontally.
public final class WeightedLayout implements Element {
	// children
	private Element[] children;
	private float[] weights; // layout weights
	private int childCount;
	private float totalWeight;
	
	// alignment, false for horizontal and true for vertical
	private boolean vertical;
	
	public WeightedLayout() {
		// align horizontally by default
		vertical = false;
		// Capacity is fixed at 8 children, and addChild does not grow the arrays.
		children = new Element[8];
		weights = new float[8];
		childCount = 0;
		totalWeight = 0.0f;
	}
	
	public WeightedLayout(boolean vertical) {
		// specify align vertically
		this();
		this.vertical = vertical;
	}
	
	// calculates the dimensions of all children based on weights
	public final void layout(float x, float y, float w, float h) {
		// resolve layout for children
		float cpos = vertical ? y : x;
		
		for (int i = 0; i < childCount; i++) {
			// get weight
			float weightn = weights[i];
			
			// lay children out based on their weights
			float csize;
			if (vertical) {
				// Each child gets weight/totalWeight of the span: weights 1 and 3 over 400 give
				// 100 and 300. A total weight of 0 yields NaN sizes.
				csize = weightn * h / totalWeight;
				children[i].layout(x, cpos, w, csize);
			} else {
				csize = weightn * w / totalWeight;
				children[i].layout(cpos, y, csize, h);
			}
			
			// set position of next element
			cpos += csize;
		}
	}
	
	// add a child to the layout block with a weight
	public final void addChild(Element child, float weight) {
		children[childCount] = child;
		weights[childCount] = weight;
		childCount += 1;
		totalWeight += weight;
	}
	
	public final void draw(GL11 gl, float dt) {
		// draw children
		for (int i = 0; i < childCount; i++) {
			children[i].draw(gl, dt);
		}
	}
}
