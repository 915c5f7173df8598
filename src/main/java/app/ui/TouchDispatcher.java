package app.ui;

import android.view.MotionEvent;

import com.telrafen.mission.GameSettings;

/**
 * Detects hits on touch elements.
 *
 * <p>
 * Multi-touch support allows for retrieval and tracking of finger aware Actors.
 * Elements hit by the first press are operated by the first finger. They will
 * not be released until the first finger is lifted. The same applies to the
 * other fingers in case of multi-touch.
 *
 */
public final class TouchDispatcher {
	/**
	 * reset() only drops this reference. The next getInstance builds a fresh dispatcher with empty
	 * lists and re-reads the resolution scale.
	 */
	private static TouchDispatcher instance = null; // Only needed for locating
	
	// A list of touchable entities in the active scene.
	private TouchRegion   widgets[] = new TouchRegion[12]; // All widgets
	/**
	 * Holds up to 12 registrations until clear().
	 */
	private int                 widgetCount = 0;
	private TouchRegion[]   activeTouches = new TouchRegion[12]; // 12 fingers, not that anyone would try it :)
	private float                 touchScale;
	
	private TouchDispatcher() {
		instance = this;
		// Raw pixel coordinates are divided by this to give layout units.
		touchScale = GameSettings.getResolutionScale();
		for (int ii=0; ii < activeTouches.length; ii++)
			activeTouches[ii] = null;
	}
	
	public static TouchDispatcher getInstance() {
		if (instance == null)
			instance = new TouchDispatcher();
		return instance;
	}
	
	/**
	 * When all 12 slots are taken, the region is neither stored nor pressed.
	 */
	private void activate(TouchRegion c, int pointerid, float x, float y) {
		// Add "c" to the active entities array
		for (int ii=0; ii < activeTouches.length; ii++) {
			if (activeTouches[ii] == null) {
				activeTouches[ii] = c;
				// Record the pointer its hit by and press the component
				activeTouches[ii].setPointerId(pointerid);
				activeTouches[ii].press(x, y);
				break;
			}
		}
	}
	
	/**
	 * Clears every slot holding this pointer id, not only the released one.
	 */
	private void deactivate(TouchRegion p) {
		// Remove all the widgets with the same id
		int pointerid = p.getPointerId();
		for (int ii=0; ii < activeTouches.length; ii++) {
			if (activeTouches[ii]!=null && activeTouches[ii].getPointerId()==pointerid)
				activeTouches[ii] = null;
		}
	}
	
	public static void reset() {
		instance = null;
	}
	
	public final void setScale(float s) {
		touchScale = s;
	}
	
	/**
	 * Handler for OnTouchEvent()
	 * Delegates to all active entities, if player fingers are down.
	 * @param event	The touch event
	 */
	public final void onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		int code   = action & MotionEvent.ACTION_MASK;
		switch (code) {
			// There is a "first finger"
			// Check all the buttons on screen for intersection with this event
			// Delegate interactions with that button to the touch handler of
			// that button
			case MotionEvent.ACTION_DOWN: {
				// Record the index (in this case, always 0) and coordinates
				// and try to find the hit target
				int id = event.getPointerId(0);
				float x = event.getX()/touchScale;
				float y = event.getY()/touchScale;
				// The first hit in registration order wins, so registration order decides priority
				// between overlapping regions.
				for (int ii=0; ii < widgetCount; ii++) {
					if (!widgets[ii].isHit(x, y))
						continue;
					activate(widgets[ii], id, x, y);
					break;
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				// Record the index by looking at the action
				// and coordinates and try to find the hit target
				int i = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int id = event.getPointerId(i);
				float x = event.getX(i)/touchScale;
				float y = event.getY(i)/touchScale;
				for (int ii=0; ii < widgetCount; ii++) {
					if (!widgets[ii].isHit(x, y))
						continue;
					activate(widgets[ii], id, x, y);
					break;
				}
				break;
			}
				
			case MotionEvent.ACTION_MOVE:
				// A move event carries every pointer. Each one goes to the first active region
				// pressed by that id.
				for (int ii=0; ii < event.getPointerCount(); ii++) {
					// Record the index and coordinates
					int id = event.getPointerId(ii);
					float x = event.getX(ii)/touchScale;
					float y = event.getY(ii)/touchScale;
					for (int jj=0; jj < activeTouches.length; jj++) {
						if (activeTouches[jj] == null)
							continue;
						if (activeTouches[jj].getPointerId() == id) {
							activeTouches[jj].move(x, y);
							break;
						}
					}
				}
				break;

			// UP means the last finger lifted, so index 0 is the only pointer left.
			case MotionEvent.ACTION_UP: {
				// Pressed touch elements must all be released
				int id = event.getPointerId(0);
				float x = event.getX()/touchScale;
				float y = event.getY()/touchScale;
				for (int ii=0; ii < activeTouches.length; ii++) {
					// Skip over those that did not intersect on press
					if (activeTouches[ii] == null)
						continue;
					// Look for the one that was pressed with this id
					if (activeTouches[ii].getPointerId() == id) {
						// And release it with the given coordinates
						TouchRegion released = activeTouches[ii];
						released.release(x, y);
						deactivate(released);
						break;
					}
				}
				break;
			}
				
			case MotionEvent.ACTION_POINTER_UP: {
				// Pressed touch elements must all be released
				int j = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int id = event.getPointerId(j);
				float x = event.getX(j)/touchScale;
				float y = event.getY(j)/touchScale;
				for (int ii=0; ii < activeTouches.length; ii++) {
					// Skip over those that did not intersect on press
					if (activeTouches[ii] == null)
						continue;
					// Look for the one that was pressed with this id
					if (activeTouches[ii].getPointerId() == id) {
						// And release it with the given coordinates
						TouchRegion released = activeTouches[ii];
						released.release(x, y);
						deactivate(released);
						break;
					}
				}
				break;
			}
		}
	}
	
	/** Makes these widget actors active in the UI */
	public final void register(TouchRegion widget) {
		// Null widgets are ignored.
		if (widget != null)
			widgets[widgetCount++] = widget;
	}
	
	/** Removes all the UI */
	public final void clear() {
		// Regions still held are cancelled so their handlers can drop press state before the list
		// empties.
		for (int ii=0; ii < widgetCount; ii++)
			widgets[ii] = null;
		widgetCount = 0;
		// Also clear the button down state; maybe they left a menu
		// with a finger still down -_-
		for (int ii=0; ii < activeTouches.length; ii++) {
			if (activeTouches[ii] != null)
				activeTouches[ii].cancel();
			activeTouches[ii] = null;
		}
	}
	
}
