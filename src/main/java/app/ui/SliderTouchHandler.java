package app.ui;

final class SliderTouchHandler implements TouchHandler {
	private ScaleSlider model;
	
	SliderTouchHandler(ScaleSlider map) {
		model = map;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void reset() {
	}
	
	/** {@inheritDoc} */
	@Override
	public final void press(float x, float y) {
		// This will move the slider to the press point, if it started inside
		if(x>model.boundsX && x<model.boundsX+model.boundsWidth) {
			// Value is the fraction across the bounds: with boundsX 100, width 200 and x 150, the
			// value is 0.25. Presses exactly on an edge are ignored.
			model.setValue((x-model.boundsX) / model.boundsWidth);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void release(float x, float y) {
		// The value doesn't change on release
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isEnabled() {
		return model.visible;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void move(float x, float y) {
		// This moves the slider always
		// Even if the drag began outside the component
		if (x>model.boundsX + model.boundsWidth)
			x = model.boundsX + model.boundsWidth;
		// Clamping keeps the value within [0, 1] even when the finger leaves the slider.
		if (x<model.boundsX)
			x = model.boundsX;
		model.setValue((x - model.boundsX) / model.boundsWidth);
	}
	
}
