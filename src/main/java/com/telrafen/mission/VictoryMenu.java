/*
 * Shows a full-screen victory panel with a title and continue, restart and exit buttons. It routes
 * the player to the next mission, the same mission or the catalog root. The panel stays hidden
 * until close is called. close clears other touch listeners, registers the three buttons, records
 * the mission as won and sets closed; from then on draw clears the screen, renders the panel and
 * reacts to presses. draw returns false while hidden.
 */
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

public final class VictoryMenu {

	private Element root;
	private Button continueButton, restartButton, exitButton;

	private boolean closed = false;
	private MenuItemSource catalog;
	private int missionIndex;

	public VictoryMenu(MenuItemSource catalog, int missionIndex) {

		this.catalog = catalog;
		this.missionIndex = missionIndex;

		// Row height is 0.08125 of the screen height, about 39 at 480; the title font is twice
		// that.
		float rowHeight = 0.08125f * Renderer.getHeight();
		float fontHeight = 1.0f * rowHeight;
		Color c = new Color(1, 1, 0);

		// create title widget.
		Button scene = new Button(c, LocalizedString.of("victory"), 2.0f * fontHeight, Alignment.CENTER);

		// create button menu.
		WeightedLayout menu = new WeightedLayout(false);
		continueButton = new Button(c, LocalizedString.of("continue"), fontHeight, Alignment.CENTER);
		restartButton = new Button(c, LocalizedString.of("restart"), fontHeight, Alignment.CENTER);
		exitButton = new Button(c, LocalizedString.of("exit"), fontHeight, Alignment.CENTER);

		menu.addChild(exitButton, 1.0f);
		menu.addChild(restartButton, 1.0f);
		menu.addChild(continueButton, 1.0f);

		// create layout
		WeightedLayout rows = new WeightedLayout(true);
		rows.addChild(scene, 1.0f);
		rows.addChild(menu, 1.0f);
		root = new ScaledWidget(rows, 10.0f);

		// initialize ui.
		root.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
	}

	// methods

	/** Open window. */
	public final void close() {
		// The closed guard makes repeated calls do nothing, so GameSettings.updateLastWonMission
		// runs once per instance.
		if (!closed) {
			TouchDispatcher.getInstance().clear();
			continueButton.register();
			restartButton.register();
			exitButton.register();
			closed = true;

			// completed mission.
			GameSettings.updateLastWonMission(missionIndex);
		}
	}

	/** Update and render scene. */
	public final boolean draw(GL11 gl, float x) {

		if (!closed) {
			return false;
		}

		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());

		GlColor.applyColor(gl);
		gl.glClearColor(0, 0, 0, 1);

		// Clears colour, depth and stencil, so nothing of the mission frame shows behind the
		// panel.
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// overdraw
		root.draw(gl, x);

		gl.glDisable(GL11.GL_BLEND);

		// process victory menu buttons.
		if (continueButton.isPressed()) {

			SoundManager.getInstance().stopAll();
			Renderer.getInstance().setScene(catalog.getIcon(missionIndex + 1));

		} else if (restartButton.isPressed()) {

			SoundManager.getInstance().stopAll();
			Renderer.getInstance().setScene(catalog.getIcon(missionIndex));

		} else if (exitButton.isPressed()) {

			SoundManager.getInstance().stopAll();
			Renderer.getInstance().setScene(catalog.getRoot());
		}

		// Returns true whenever shown, even on the frame a press sets a new scene.
		return true;
	}

	/** Whether the window has been opened. */
	public final boolean isClosed() {
		return closed;
	}
}
