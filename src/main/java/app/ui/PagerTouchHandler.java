/*
 * Advances a Carousel one page on each touch release, then refreshes it; press and move are
 * ignored, and it is enabled only while the carousel is visible.
 */
package app.ui;

final class PagerTouchHandler implements TouchHandler {
	private Carousel pager;
	
	PagerTouchHandler(Carousel pager) {
		this.pager = pager;
	}
	
	public final void reset() {
	}

	public final void press(float x, float y) {
		// does nothing
	}

	public final void release(float x, float y) {
		// advance
		pager.index += 1;
		
		// Wraps past the last page, e.g. with count 3 the index goes 2 to 3, then back to 0.
		if (pager.index >= pager.count) {
			pager.index = 0;
		}
		
		pager.refresh();
	}

	public final boolean isEnabled() {
		return pager.visible;
	}

	public final void move(float x, float y) {
		// does nothing
	}
}
