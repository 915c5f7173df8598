/*
 * Mirrors touches onto a Button's pressed flag: press sets it, release and reset clear it, and the
 * handler is enabled only while the button is visible.
 */
package app.ui;

final class ButtonTouchHandler implements TouchHandler {
	private Button button;

	ButtonTouchHandler(Button btn) {
		button = btn;
	}
	
	public final void reset() {
		button.pressed = false;
	}

	public final void press(float x, float y) {
		button.pressed = true;
	}

	public final void release(float x, float y) {
		button.pressed = false;
	}

	public final boolean isEnabled() {
		return button.visible;
	}

	// empty handler
	public final void move(float x, float y) {
		
	}
}
