package app.ui;

import android.opengl.Matrix;

/**
 * Effects when dragging an IconButton.
 *
 */
final class DragTouchHandler implements TouchHandler {
	private IconButton button;
	
	DragTouchHandler(IconButton soundmap) {
		button = soundmap;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void reset() {
		// Cancelling releases at (0, 0), which re-centres the icon.
		release(0, 0);
	}
	
	/** {@inheritDoc} */
	@Override
	public final void press(float x, float y) {
		// In addition to recording the start coordinate, we also reset the
		// animation state and entity position
		button.targetX = x;
		button.targetY = y;
		button.animX = 0;
		button.animY = 0;
		// offsetX positions the icon on both axes. offsetY is used in move() as the maximum drag
		// distance.
		button.icon.setTransform(button.boundsX + button.offsetX, button.boundsY + button.offsetX, button.iconSize, button.iconSize);
	}

	/** {@inheritDoc} */
	@Override
	public final void release(float x, float y) {
		// Reset on release
		button.targetX = x;
		button.targetY = y;
		button.animX = 0;
		button.animY = 0;
		button.icon.setTransform(button.boundsX + button.offsetX, button.boundsY + button.offsetX, button.iconSize, button.iconSize);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isEnabled() {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void move(float x, float y) {
		// Clamp the position within the entity's bounds
		button.animX = x-button.targetX;
		button.animY = y-button.targetY;
		// The offset keeps its direction and is capped at offsetY: with offsetY 10, a drag of (30,
		// 40) (length 50) becomes (6, 8). Lengths under 0.1 snap to zero, which also avoids
		// dividing by a near-zero length.
		float length = Matrix.length(button.animX, button.animY, 0.f);
		float dist = length;
		if (dist > button.offsetY) dist = button.offsetY;
		if (length > 0.1f) {
			button.animX = button.animX * dist / length;
			button.animY = dist * button.animY / length;
		} else {
			button.animX = 0;
			button.animY = 0;
		}
		// Update with the new offset
		button.icon.setTransform(button.boundsX + button.offsetX + button.animX, button.boundsY + button.offsetX + button.animY, button.iconSize, button.iconSize);
	}
	
}
