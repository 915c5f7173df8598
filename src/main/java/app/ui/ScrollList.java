package app.ui;

import javax.microedition.khronos.opengles.GL11;

// Horizontal scrolling list of elements
public final class ScrollList implements Element {
	// properties
	float boxX;
	float boxY;
	float boxWidth;
	private TouchRegion node;
	boolean visible;
	
	// children
	private Element[] children;
	int childCount;
	
	// layout
	float boxHeight;
	float itemHeight;
	
	// current scroll position
	float scrollPosition;
	float scrollMin;
	
	// added to scroll position
	float scrollOffset;
	
	float scrollMax;
	
	float scrollLimit;
	// target position
	float targetScroll;
	
	private float prevScroll; 
	// change of scroll position per time unit
	float scrollVelocity;
	int selectedIndex;

	private TouchHandler touchHandler;

	/**
	 * Child capacity is fixed at 32, and addChild does not grow the array.
	 */
	public ScrollList() {
		node = null;
		visible = true;
		children = new Element[32];
		childCount = 0;
		boxHeight = 0.0f;
		itemHeight = 0.0f;
		scrollPosition = 0.0f;
		scrollMin = 0.0f;
		scrollOffset = 0.0f;
		scrollMax = 0.0f;
		scrollLimit = 0.0f;
		targetScroll = 0.0f;
		prevScroll = 0.0f;
		scrollVelocity = 0.0f;
		selectedIndex = -1;
		
		// set up touch events
		touchHandler = new ScrollTouchHandler(this);
		node = new TouchRegion(touchHandler);
	}
	
	public final void attach() {
		TouchDispatcher.getInstance().register(node);
	}
	
	public final void layout(float x, float y, float w, float h) {
		// set layout
		boxX = x;
		boxY = y;
		boxWidth = w;
		boxHeight = h;
		itemHeight = h;
		
		// scroll to center on first element
		scrollPosition = x + w / 2.0f - boxHeight / 2.0f;
		prevScroll = scrollPosition;
		targetScroll = scrollPosition;
		
		// update touch node
		if (node != null) {
			node.setBounds(x, x + w, y, y + h);
		}
	}
	
	public final void scrollToIndex(int index) {
		// Each index shifts one item width left. With the numbers above, index 2 gives 150 - 200 =
		// -50.
		scrollPosition = boxX + boxWidth / 2.0f - boxHeight / 2.0f - boxHeight * (float)index;
		prevScroll = scrollPosition;
		targetScroll = scrollPosition;
	}
	
	public final void addChild(Element child) {
		children[childCount] = child;
		childCount += 1;
	}
	
	public final void draw(GL11 gl, float dt) {
		if (!visible) {
			return;
		}
		
		float ofs;
		
		// animate scrolling if no item is selected
		if (selectedIndex == -1) {
			// calculate scroll velocity
			ofs = scrollPosition + scrollOffset;
			// Velocity is the per-time change of the drawn offset, positive when moving left. dt
			// must be non-zero.
			scrollVelocity = (prevScroll - ofs) / dt;
			prevScroll = ofs;
			
			ofs = targetScroll - scrollPosition;
			// Each frame covers dt/200 of the remaining distance, easing toward targetScroll.
			// Within two steps it snaps.
			ofs = ofs * dt / 200.0f;
			
			// prevent oscillation when very close to destination
			if (Math.abs(targetScroll - scrollPosition) > 2.0f * Math.abs(ofs)) {
				scrollPosition += ofs;
			} else {
				scrollPosition = targetScroll;
			}
		}
		
		// draw elements
		float x = 0;
		for (int i = 0; i < childCount; i++) {
			// Items are laid out side by side, each one boxHeight square.
			children[i].layout(scrollPosition + scrollOffset + x, boxY, boxHeight, itemHeight);
			children[i].draw(gl, dt);
			x += boxHeight;
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final void clearSelection() {
		selectedIndex = -1;
	}
}
