/*
 * Hosts one MissionStep and wraps it with a pause button, pause menu, victory menu, defeat dialog
 * and fade overlay. onSizeChanged builds all of these and ends by calling onStart; it must run
 * before any timed frame, which uses them unchecked. Each timed frame sets won when the step
 * reports isFinished, or lost when it reports isSuccessful, then counts time. Once the fade ends
 * it calls victoryMenu.close or defeatMenu.dismiss. While any menu draws, the step is not
 * advanced.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.SoundManager;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.Button;
import app.ui.FadeInWidget;
import app.ui.LocalizedString;
import app.ui.TouchDispatcher;
import javax.microedition.khronos.opengles.GL11;

public final class MissionScreen implements Listener {

	private MissionStep mission;
	private MenuItemSource catalog;
	private int missionIndex;
	private boolean fullScreen;
	
	private LoadingScreen background;
	private PauseMenu pauseMenu;
	private VictoryMenu victoryMenu;
	private DefeatDialog defeatMenu;
	private Button stage;
	private FadeInWidget timer;

	private boolean won = false, lost = false;
	private float elapsed = 0;

	public MissionScreen(MissionStep mission, MenuItemSource catalog, int missionIndex, boolean fullScreen) {
		this.mission = mission;
		this.catalog = catalog;
		this.missionIndex = missionIndex;
		this.fullScreen = fullScreen;
	}

	@Override
	public void onFrame(GL11 gl, float x) {
		// The untimed frame draws only the loading screen created in onViewport, using x as its
		// progress.
		background.setProgress(x);
		background.draw(gl);
	}

	@Override
	public void onFrameTimed(GL11 gl, float x, long t) {

		if (x < 0) {
			return;
		}

		// check for states.
		if (mission.isFinished()) {

			// An outcome is recorded only while neither flag is set, so a win and a loss are never
			// recorded together.
			if (!lost && !won) {
				won = true;
			}

		} else if (mission.isSuccessful()) {

			if (!lost && !won) {
				lost = true;
			}
		}

		if (this.stage.isPressed()) {
			pauseMenu.show();
		}

		if (pauseMenu.isVisible() || victoryMenu.isClosed()) {
			this.stage.hide();
		} else {
			stage.show();
		}

		// update time.
		if (lost || won) {
			// elapsed is never reset in this class. With frames of 16 it passes 1000 after 63
			// frames, and only then is the fade overlay drawn.
			elapsed += x;
		}

		// draw effect.
		if (won && timer.isFaded()) {
			// victoryMenu.close guards itself, so later frames that set won again cause no second
			// progress update.
			victoryMenu.close();
			won = false;
		}

		if (lost && timer.isFaded()) {
			defeatMenu.dismiss();
			lost = false;
		}

		// subscene.
		if (pauseMenu.render(gl, x)) {
			return;
		}

		// victory?
		if (victoryMenu.draw(gl, x)) {
			return;
		}

		// defeat?
		if (defeatMenu.drawIfVisible(gl, x)) {
			return;
		}

		// mission logic
		mission.onFrameTimed(gl, x, t);

		// screen effet.
		if (won || lost) {

			if (elapsed > 1000) {

				// Sets up 2D state and alpha blending for the fade overlay, then restores depth
				// test and the current colour for the next 3D frame.
				GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
				GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());

				gl.glEnable(GL11.GL_BLEND);
				gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

				// overdraw
				timer.draw(gl, x);

				gl.glEnable(GL11.GL_DEPTH_TEST);
				GlColor.applyColor(gl);
				gl.glDisable(GL11.GL_BLEND);
			}
		}
	}

	@Override
	public void onViewport(GL11 gl, int w, int h) {
		
		LocalizedString.load(gl, GameSettings.language, true);
		
		// loading screen.
		background = new LoadingScreen(gl);

		GlColor.setColor(1, 1, 1);
		GlColor.applyColor(gl);

		GlSetup.setupState(gl, w, h);

		gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onSizeChanged(GL11 gl, int w, int h) {

		// Rebuilds every size-dependent widget. In fullscreen the pause button covers the whole
		// screen; otherwise it is an h/8 square, 60 by 60 at h = 480.
		LocalizedString.load(gl, GameSettings.language, false);
		
		SoundManager.release();
		
		// end scene timer
		timer = new FadeInWidget();
		timer.layout(0, 0, w, h);

		// pause button
		float buttonHeight = h / 8.0f;
		this.stage = new Button();
		if (fullScreen) {
			this.stage.layout(0f, 0f, w, h);
		} else {
			this.stage.layout(0f, 0f, buttonHeight, buttonHeight);
		}

		EffectManager.reset();
		
		// initialize mission
		mission.onSizeChanged(gl, w, h);

		pauseMenu = new PauseMenu(this, catalog, missionIndex);
		victoryMenu = new VictoryMenu(catalog, missionIndex);
		defeatMenu = new DefeatDialog(catalog, missionIndex);

		// initial state
		onStart();
	}

	@Override
	public void onStart() {
		// The pause button is registered after the dispatcher is cleared and the mission has
		// started, so the clear cannot drop it.
		TouchDispatcher.getInstance().clear();
		this.mission.onStart();
		this.stage.register();
	}

	@Override
	public void onStop() {
		this.mission.onStop();
	}
}
