package app.ui;

/**
 * Callback interface.
 *
 */
public interface TouchHandler {
	
	/** Handles resetting the state */
	void reset();
	
	/** Handles press events */
	void press(float x, float y);
	
	/** Handles movement events */
	void move(float x, float y);
	
	/** Handles release events */
	void release(float x, float y);
	
	/** True if we should process ray intersection tests on this element */
	boolean isEnabled();
	
}
