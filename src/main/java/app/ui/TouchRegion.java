package app.ui;

/**
 * This class is for touch handling and graphic boxes.
 *
 */
public final class TouchRegion {
	private float                   left, right, top, bottom;  // The touch box          
	/**
	 * Only setPointerId writes this. The id stays set after release.
	 */
	private int                     pointerId = -1;            // The index of the pointer hitting this one
	private TouchHandler handler = null;
	
	/**
	 * Request a new UI component.
	 * @param h The helper object to handle events
	 */
	public TouchRegion(TouchHandler h) {
		handler = h;
	}
	
	/**
	 * @return The pointer id, or -1 if this object hasn't been pressed
	 */
	public final int getPointerId() {
		return pointerId;
	}
	
	/**
	 * Use this to set the hit area for touch events.
	 * @param x1 The left edge of the touch bounds
	 * @param x2 The right edge of the touch bounds
	 * @param y1 The top edge of the touch bounds
	 * @param y2 The bottom edge of the touch bounds
	 */
	public final void setBounds(float x1, float x2, float y1, float y2) {
		// Edges are exclusive in isHit.
		left = x1;
		right = x2;
		top = y1;
		bottom = y2;
	}
	
	/**
	 * Use this to set the press id. This is handled internally by the
	 * TouchDispatcher.
	 * @param id	The pointer that is hitting this actor
	 */
	public final void setPointerId(int id) {
		pointerId = id;
	}
	
	/**
	 * Use this to test whether a touch point lies inside this actor.
	 * Helper method used to determine whether touch events should act
	 * on this actor.
	 * @param x	The x coordinate of the touch point
	 * @param y	The y coordinate of the touch point
	 */
	public final boolean isHit(float x, float y) {
		// Points exactly on an edge miss. A null or disabled handler never hits, and neither does
		// an inverted box.
		return (handler != null && handler.isEnabled() && x>left && x<right && y>top && y<bottom);
	}
	
	/**
	 * @see TouchHandler#reset()
	 */
	public final void cancel() {
		// A null handler turns every forwarded call into a no-op.
		if (handler != null)
			handler.reset();
	}
	
	/**
	 * @see TouchHandler#press(float, float)
	 */
	public final void press(float x, float y) {
		if (handler != null)
			handler.press(x, y);
	}
	
	/**
	 * @see TouchHandler#move(float, float)
	 */
	public final void move(float x, float y) {
		if (handler != null)
			handler.move(x, y);
	}
	
	/**
	 * @see TouchHandler#release(float, float)
	 */
	public final void release(float x, float y) {
		if (handler != null)
			handler.release(x, y);
	}

}
