package com.telrafen.mission;

import app.audio.SoundManager;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Renderer;
import app.ui.Alignment;
import app.ui.Button;
import app.ui.Color;
import app.ui.Element;
import app.ui.LocalizedString;
import app.ui.ScaledWidget;
import app.ui.TouchDispatcher;
import app.ui.WeightedLayout;
import javax.microedition.khronos.opengles.GL11;

/**
 * Window to display after a player loses a mission.
 */
public final class DefeatDialog {

	/** Source of menu items. */
	private MenuItemSource source;

	/** Level (zero-based) of the current mission. */
	private int levelIndex;

	/** Restart button. */
	private Button restartButton;

	/** Exit button. */
	private Button exitButton;

	/** Dialog view. */
	private Element root;

	/** True once the dialog was activated and is drawn. */
	private boolean dismissed = false;

	/**
	 * Initializes dialog for the current scene.
	 * @param itemSource Source of menu entries.
	 * @param indexZeroBased Level index starting from zero.
	 */
	public DefeatDialog(MenuItemSource itemSource, int indexZeroBased) {
		// Layout is computed once from the renderer size at construction, so later size changes
		// are not picked up.
		source = itemSource;
		levelIndex = indexZeroBased;

		// Initial 8% of total height
		float textSize = 1 * (0.08125f * Renderer.getHeight());

		Color buttonColor = new Color(1, 1, 0);

		Element title = new Button(buttonColor, LocalizedString.of("defeat"),
				textSize * 2, Alignment.CENTER);

		WeightedLayout buttons = new WeightedLayout(false);

		restartButton = new Button(buttonColor, LocalizedString.of("restart"),
				textSize, Alignment.CENTER);

		exitButton = new Button(buttonColor, LocalizedString.of("exit"),
				textSize, Alignment.CENTER);

		// Exit is added before restart, so it comes first in the row.
		buttons.addChild(exitButton, 1);
		buttons.addChild(restartButton, 1);

		WeightedLayout panel = new WeightedLayout(true);
		panel.addChild(title, 1);
		panel.addChild(buttons, 1);

		root = new ScaledWidget(panel, 10);
		root.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
	}

	/**
	 * Activates the window and registers its buttons once.
	 */
	public final void dismiss() {
		// Only the first call acts. It removes every other touch handler so that only the two
		// dialog buttons respond.
		if (!dismissed) {
			TouchDispatcher.getInstance().clear();
			restartButton.register();
			exitButton.register();
			dismissed = true;
		}
	}
	
	/**
	 * Draws the window.
	 * @param gl OpenGL output interface.
	 * @param dt Time difference from previous frame.
	 * @return True if the overlay information was drawn.
	 */
	public final boolean drawIfVisible(GL11 gl, float dt) {
		// Until dismiss has run, nothing is drawn and false is returned.
		if (!dismissed) {
			return false;
		}
		
		// Project initial matrix
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.applyColor(gl);

		// Draw background image
		gl.glClearColor(0, 0, 0, 1);
		// The full clear means the dialog replaces the scene rather than overlaying it.
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT
				| GL11.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		root.draw(gl, dt);
		gl.glDisable(GL11.GL_BLEND);

		// Take actions
		if (restartButton.isPressed()) {
			SoundManager.getInstance().stopAll();
			Renderer.getInstance().setScene(source.getIcon(levelIndex));
		} else if (exitButton.isPressed()) {
			SoundManager.getInstance().stopAll();
			Renderer.getInstance().setScene(source.getRoot());
		}
		
		return true;
	}
}
