package app.ui;

final class ScrollTouchHandler implements TouchHandler {
	private ScrollList model;
	/** True if the user is dragging */
	private boolean dragging;
	
	ScrollTouchHandler(ScrollList map) {
		model = map;
		dragging = false;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void reset() {
		model.selectedIndex = -1;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void press(float x, float y) {
		// Here scrollMin and scrollMax hold the press point's x and y, not bounds.
		model.scrollMin = x;
		model.scrollMax = y;
		dragging = false; // Not yet dragging
		// This press could be part of a click or a drag
	}
	
	/** {@inheritDoc} */
	@Override
	public final void release(float x, float y) {
		model.scrollOffset = (x-model.scrollMin);
		model.scrollPosition += model.scrollOffset;
		model.scrollOffset = 0;
		// The two boxHeight/2 terms cancel. Velocity*150 projects the fling ahead. The offset is
		// divided by the item pitch (boxHeight) and truncated toward zero, then negated: an offset
		// of -2.4 items gives index 2.
		int test1 = (int)((model.scrollPosition-model.boxX-(model.boxWidth/2)+(model.boxHeight/2)-(model.boxHeight/2)+(-model.scrollVelocity*150))/model.boxHeight);
		
		test1 = -test1;
		test1 = test1 < 0 ? 0 : test1;
		// Clamps to [0, childCount-1]. When childCount is 0, the result is -1.
		test1 = test1 >= model.childCount ? model.childCount - 1 : test1;
		// If the finger hasn't moved much, count this as a click on an entry
		// In this case, record the index
		if (!dragging) {
			// Tap rules: the centre slot selects the entry, right of it steps forward one, left of
			// it steps back one.
			if (x > model.boxX + (model.boxWidth/2) - (model.boxHeight / 2) &&
				x < model.boxX + (model.boxWidth/2) + (model.boxHeight / 2) &&
				y > model.boxY && y < model.boxY + model.itemHeight) {
				model.selectedIndex = test1;
			} else if (x > model.boxX+(model.boxWidth/2)+(model.boxHeight/2) && y > model.boxY && y < model.boxY+model.itemHeight) {
				test1++;
				test1 = test1 < 0 ? 0 : test1;
				test1 = test1 >= model.childCount ? model.childCount - 1 : test1;
			} else if (x < model.boxX+(model.boxWidth/2)-(model.boxHeight/2) && y > model.boxY && y < model.boxY+model.itemHeight) {
				test1--;
				test1 = test1 < 0 ? 0 : test1;
				test1 = test1 >= model.childCount ? model.childCount - 1 : test1;
			}

		}
		// The user must release the scroller on the one of the entries
		// Using the linear response, calculate the animation of the scroller
		model.targetScroll = -test1 * model.boxHeight + model.boxX + (model.boxWidth/2) - (model.boxHeight/2);
	}
	
	/** {@inheritDoc} */
	@Override
	public final boolean isEnabled() {
		return model.visible;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void move(float x, float y) {
		model.scrollOffset = (x-model.scrollMin);
		model.scrollLimit = (y-model.scrollMax);
		// Moving more than 20 units on either axis marks a drag. The flag stays set until the next
		// press, so release will not treat the gesture as a tap.
		if (model.scrollOffset > 20 ||
			model.scrollOffset < -20 ||
			model.scrollLimit > 20 ||
			model.scrollLimit < -20 ) {
			dragging = true;
		}
	}
	
}
