package com.telrafen.mission;

import app.audio.MusicPlayer;
import app.engine.KeyInput;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.Alignment;
import app.ui.BlankElement;
import app.ui.Button;
import app.ui.Color;
import app.ui.Element;
import app.ui.LocalizedString;
import app.ui.ScaledWidget;
import app.ui.ScrollList;
import app.ui.Sprite;
import app.ui.TouchDispatcher;
import app.ui.WeightedLayout;
import javax.microedition.khronos.opengles.GL11;

/**
 * Screen class to display level selection menu.
 */
public final class MenuScreen implements Listener {

	/** Last selected mission. */
	private static int lastSelected = -1;

	/** Source of menu items. */
	private MenuItemSource itemSource;

	/** Back button for the interface. */
	private Button backButton;

	/** Unused dispatcher reference. */
	private TouchDispatcher fontCache = null;

	/** Button list for levels. */
	private ScrollList buttonList;

	/** Root element for interface. */
	private Element root;

	/**
	 * Initializes screen with provider of menu items.
	 */
	public MenuScreen(MenuItemSource source) {
		itemSource = source;
		// lastSelected is static, so it outlives this screen. The value -1 means unset, and it is
		// then seeded with the first mission not yet won; for example, lastWonMission 3 gives 4.
		if (lastSelected == -1) {
			lastSelected = GameSettings.lastWonMission + 1;
		}
	}

	@Override
	public final void onFrame(GL11 gl, float deltaTime) {
		// Clear first
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT
				| GL11.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public final void onFrameTimed(GL11 gl, float deltaTime, long delayMs) {
		// Check for invalid frame
		if (deltaTime < 0) {
			return;
		}

		// No projection yet
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT
				| GL11.GL_COLOR_BUFFER_BIT);
		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		gl.glLoadIdentity();
		// Y runs downward: the top edge maps to 0 and the bottom to the height, with a depth range
		// of ±10000.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000,
				10000);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		// Configure VBO arrays
		gl.glVertexPointer(3, GL11.GL_FLOAT, 4 * 5, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 4 * 5, 3 * 4);

		// Draw background image
		root.draw(gl, deltaTime);

		// Check back button
		if (backButton.isPressed() || KeyInput.isBack()) {
			Renderer.getInstance().setScene(new MainMenuScreen());
		}

		// Check selected level
		if (buttonList.getSelectedIndex() != -1) {
			// Start level if unlocked
			if (buttonList.getSelectedIndex() <= GameSettings.lastWonMission + 1) {
				// Select level
				lastSelected = buttonList.getSelectedIndex();
				// getIcon supplies the scene for the chosen index.
				Renderer.getInstance()
						.setScene(itemSource.getIcon(buttonList
								.getSelectedIndex()));
			} else {
				// Clear pressed item
				buttonList.clearSelection();
			}
		}
	}

	@Override
	public final void onViewport(GL11 gl, int width, int height) {
		// This method is empty
	}

	@Override
	public final void onSizeChanged(GL11 gl, int width, int height) {
		// Set language
		LocalizedString.load(gl, GameSettings.language, false);

		// Project initial matrix
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());

		// Initial 8% of total height
		float textSize = 0.8f * (0.08125f * height);

		WeightedLayout panel = new WeightedLayout(true);

		// Create level list
		buttonList = new ScrollList();

		// The list always has 16 entries, so itemSource must answer indices 0 to 15.
		for (int i = 0; i < 16; i++) {
			// Load mission picture
			String path = itemSource.getTitle(i);
			String name = itemSource.getSubtitle(i);

			Color buttonColor = new Color(1, 1, 0);
			WeightedLayout buttonPanel = new WeightedLayout(true);
			// Within each entry the label gets weight 1 and the picture weight 5.
			buttonPanel.addChild(new Button(buttonColor,
					LocalizedString.of(name), textSize, Alignment.CENTER), 1);
			buttonPanel.addChild(new Sprite(path), 5);
			buttonList.addChild(new ScaledWidget(buttonPanel, 20, 10));
		}

		Color buttonColor = new Color();
		backButton = new Button(buttonColor, LocalizedString.of("back"),
				textSize, Alignment.RIGHT);

		WeightedLayout barPanel = new WeightedLayout();
		barPanel.addChild(new BlankElement(), 6);
		barPanel.addChild(backButton, 1);

		panel.addChild(buttonList, 6);
		panel.addChild(new ScaledWidget(barPanel, 5), 1);

		root = panel;
		root.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());

		// Register buttons
		buttonList.attach();
		backButton.register();
		// Scrolls to the last started mission, or on the first visit to the first unwon one.
		buttonList.scrollToIndex(lastSelected);
	}

	@Override
	public final void onStart() {
		// This method is empty
	}

	@Override
	public final void onStop() {
		MusicPlayer.getInstance().play("music/menu", "music/alien1");
	}
}
