package app.graphics;

import app.ui.TouchDispatcher;

import com.telrafen.mission.GameSettings;
import com.telrafen.mission.MainMenuScreen;

/**
 * Resizes surface.
 */
final class SurfaceResizer implements Runnable {
	/** Renderer reference. */
	private Renderer owner;

	/**
	 * Create new resizer.
	 * 
	 * @param aOwner
	 *            Renderer reference.
	 */
	SurfaceResizer(final Renderer aOwner) {
		owner = aOwner;
	}

	/**
	 * Apply resolution scale and set a new scene.
	 */
	@Override
	public final void run() {
		// perform screen adjustments
		TouchDispatcher.getInstance().setScale(GameSettings.getResolutionScale());
		// The surface shrinks by the resolution scale, e.g. 1280x720 at scale 2 becomes 640x360.
		// The touch dispatcher gets the same scale so touch coordinates match the smaller surface.
		owner.view.getHolder().setFixedSize((int) (owner.width / GameSettings.getResolutionScale()),
				(int) (owner.height / GameSettings.getResolutionScale()));
		// set new scene
		Renderer.getInstance().setScene(new MainMenuScreen());
	}
}
