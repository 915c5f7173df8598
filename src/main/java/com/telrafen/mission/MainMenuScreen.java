/*
 * Runs the title menu. onSizeChanged builds every menu tree, fills its controls from GameSettings,
 * picks the first screen and loads the looping background cutscene; the menu trees are the main
 * menu, options, language, controls, video and audio menus, plus three chained score screens. Each
 * timed frame, onFrameTimed draws the cutscene in a centred band, then either the logo or a
 * shifted backdrop, then currentScreen in pixel-space 2D. It then polls buttons in one if-else
 * chain to navigate, save options, change language or leave. setScreen clears the TouchDispatcher
 * and registers only the new screen's controls. The fields that onFrameTimed uses are only
 * assigned in onSizeChanged, which must run first.
 */
package com.telrafen.mission;

import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.MeshBuffer;
import app.graphics.Renderer;
import app.graphics.Texture;
import scene.Scene;
import app.ui.Alignment;
import app.ui.BlankElement;
import app.ui.Button;
import app.ui.Carousel;
import app.ui.Color;
import app.ui.Element;
import app.ui.FadeOutWidget;
import app.ui.LocalizedString;
import app.ui.ScaleSlider;
import app.ui.ScaledWidget;
import app.ui.TimedAnimation;
import app.ui.TouchDispatcher;
import app.ui.WeightedLayout;
import app.audio.MusicPlayer;
import app.audio.SoundManager;
import javax.microedition.khronos.opengles.GL11;

/**
 * the main menu screen.
 */
public final class MainMenuScreen implements Listener {
	
	// +----------------------------------------------------------------+
	// |							backdrop							|
	// +----------------------------------------------------------------+

	/**
	 * the menu backdrop texture.
	 */
	Texture backdrop;
	
	/**
	 * the logo texture.
	 */
	Texture logoTexture;
	
	/**
	 * the backdrop mesh.
	 */
	MeshBuffer foreground;
	
	/**
	 * the logo mesh.
	 */
	MeshBuffer copyrightLabel;
	
	/**
	 * the demo badge.
	 */
	MeshBuffer demoBadge;
	
	/**
	 * the score screen 0.
	 */
	private TitleMenu scoreScreen0;
	
	/**
	 * the score screen 1.
	 */
	private TitleMenu scoreScreen1;

	/**
	 * the score screen 2.
	 */
	private TitleMenu scoreScreen2;
	
	/**
	 * the currently displayed screen.
	 */
	private Element currentScreen;
	
	/**
	 * the main menu screen.
	 */
	private Element mainMenu;
	
	
	// +----------------------------------------------------------------+
	// |							Camera								|
	// +----------------------------------------------------------------+
	
	/**
	 * the cutscene player.
	 */
	private Scene cutscenePlayer;
	
	/**
	 * the cutscene viewport camera.
	 */
	private Camera cutsceneTexture;
	
	/**
	 * the viewport y offset.
	 */
	private float viewportY;
	
	/**
	 * the viewport height.
	 */
	private float viewportHeight;
	
	/**
	 * the touch dispatcher.
	 */
	private TouchDispatcher camera = null;
	
	/**
	 * the overlay drawn on top of every screen.
	 */
	private FadeOutWidget overlay;
	
	// +----------------------------------------------------------------+
	// |							main menu							|
	// +----------------------------------------------------------------+
	
	/**
	 * the play button.
	 */
	private Button playButton;
	
	/**
	 * the score button.
	 */
	private Button scoreButton;
	
	/**
	 * the options button.
	 */
	private Button optionsButton;
	
	/**
	 * the more games button.
	 */
	private Button moreGamesButton;
	
	// +----------------------------------------------------------------+
	// |							options								|
	// +----------------------------------------------------------------+
	
	/**
	 * the options menu.
	 */
	private IntroCutscene optionsMenu;
	
	/**
	 * The four buttons in the options menu's right column act as navigation: pressing this one
	 * opens languageMenu, and the next three open the controls, video and audio menus.
	 */
	private Button currentLanguageLabel;
	
	private Button controlsLabel;
	
	private Button videoLabel;

	private Button audioLabel;

	// +----------------------------------------------------------------+
	// |							language menu						|
	// +----------------------------------------------------------------+
	
	private IntroCutscene languageMenu;

	/**
	 * Holds the same button objects as languageMenu but is built with a null back target; it is
	 * shown on first startup, so a language must be picked before going on.
	 */
	private IntroCutscene languageMenuNoBack;
	
	/**
	 * Each language button is polled only in the final else of onFrameTimed; a press stores its
	 * code and replaces this whole screen with a new MainMenuScreen.
	 */
	private Button englishButton;
	private Button frenchButton;
	private Button spanishButton;
	private Button germanButton;
	private Button italianButton;
	private Button polishButton;
	private  Button koreanButton;
	private  Button jpButton;
	
	// +----------------------------------------------------------------+
	// |							controls menu						|
	// +----------------------------------------------------------------+

	private IntroCutscene controlsMenu;
	
	/**
	 * Two frames, filled from GameSettings.controlsMode; like every selector below, its index is
	 * only saved through applyOptions when the options menu backs out.
	 */
	private Carousel controlsModeSelector;
	
	/**
	 * Sized to a twentieth of the screen height; sliders are hooked up with attach() in setScreen,
	 * where carousels use register().
	 */
	private ScaleSlider sensitivitySlider;
	
	private Carousel stationSelector;
	
	/**
	 * Four frames, indices 0 to 3, filled from GameSettings.controlsRevert.
	 */
	private Carousel revertSelector;
	
	// +----------------------------------------------------------------+
	// |							video menu							|
	// +----------------------------------------------------------------+

	private IntroCutscene videoMenu;
	
	/**
	 * Resolution and textures have three frames each, mipmap two and effects three; each index
	 * goes into the matching applyOptions argument.
	 */
	private Carousel resolutionSelector;
	
	private Carousel texturesSelector;
	
	private Carousel mipmapSelector;
	
	private Carousel effectsSelector;
	
	// +----------------------------------------------------------------+
	// |							audio menu							|
	// +----------------------------------------------------------------+

	private IntroCutscene audioMenu;

	/**
	 * Unlike the other controls, this value is also pushed to MusicPlayer live while the audio
	 * menu is on screen, not only when the options menu backs out.
	 */
	private ScaleSlider musicSlider;
	
	private ScaleSlider audioEffectsSlider;
	
	/**
	 * Four frames; its index is the last argument of applyOptions.
	 */
	private Carousel audioChannelsSelector;

	/**
	 * Last volume sent to MusicPlayer, so setVolume runs only when the slider moves; onSizeChanged
	 * resets it to GameSettings.masterVolume, while the slider starts from audioMusic
	 * (masterVolume 1.0 and audioMusic 0.6 give setVolume(0.6) on the first audio-menu frame).
	 */
	private float lastMusicVolume = 1.0f;

	// +----------------------------------------------------------------+
	// |							setScreen							|
	// +----------------------------------------------------------------+

	public final void setScreen(Element screen) {
		
		// The screen is stored first, so the next onFrameTimed draws and polls it; layout always
		// spans the full renderer size.
		currentScreen = screen;
		currentScreen.layout(0.0f, 0.0f, Renderer.getWidth(), Renderer.getHeight());
		
		// Dropping every registration stops controls of the old, hidden screen from taking
		// touches; the branches below register only the new screen's controls.
		TouchDispatcher.getInstance().clear();
		
		// Screens are matched by identity against the roots built in onSizeChanged; an element
		// matching none leaves the dispatcher empty.
		if (screen == mainMenu) {
			
			playButton.register();
			scoreButton.register();
			optionsButton.register();
			moreGamesButton.register();
		}

		else if (screen == optionsMenu.getRoot()) {

			// Each IntroCutscene branch calls that menu's updateBackButton before registering its
			// row controls.
			optionsMenu.updateBackButton();
			
			currentLanguageLabel.register();
			controlsLabel.register();
			videoLabel.register();
			audioLabel.register();
		}
		
		else if (screen == scoreScreen0.getScene()) {
			
			// Score screens get a refresh instead of registrations; their taps are polled through
			// onTap in onFrameTimed.
			scoreScreen0.refresh();
		}
		
		else if (screen == scoreScreen1.getScene()) {
			
			scoreScreen1.refresh();
		}
		
		else if (screen == scoreScreen2.getScene()) {
			
			scoreScreen2.refresh();
		}
		
		else if (screen == languageMenu.getRoot() || screen == languageMenuNoBack.getRoot()) {

			// Both language roots hold the same button objects, so one list of registrations
			// serves either menu.
			languageMenu.updateBackButton();
			frenchButton.register();
			englishButton.register();
			spanishButton.register();
			koreanButton.register();
			germanButton.register();
			polishButton.register();
			italianButton.register();
			jpButton.register();
		}

		else if (screen == controlsMenu.getRoot()) {

			controlsMenu.updateBackButton();
			
			controlsModeSelector.register();
			// The slider is attached rather than registered, the same as the two audio sliders.
			sensitivitySlider.attach();
			stationSelector.register();
			revertSelector.register();
		}

		else if (screen == videoMenu.getRoot()) {

			videoMenu.updateBackButton();
			
			resolutionSelector.register();
			texturesSelector.register();
			mipmapSelector.register();
			effectsSelector.register();
		}
		
		else if (screen == audioMenu.getRoot()) {
			
			audioMenu.updateBackButton();
			
			musicSlider.attach();
			audioEffectsSlider.attach();
			audioChannelsSelector.register();
		}
	}
	
	// +----------------------------------------------------------------+
	// |							Listener							|
	// +----------------------------------------------------------------+
	
	@Override
	public final void onStart() {
	}

	/**
	 * Only clears colour, depth and stencil to opaque black; onViewport does the same.
	 */
	@Override
	public final void onFrame(GL11 gl11, float dt) {

		gl11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
	}
	
	@Override
	public final void onFrameTimed(GL11 gl11, float dt, long date) {
		
		// A negative dt skips the whole frame: nothing is drawn and no button is polled.
		if (dt < 0.0f) return;
		
		// +------------------------------------------------------------+
		// |				3d rendering									|
		// +------------------------------------------------------------+

		gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		
		// render the cutscene player.
		if (!cutscenePlayer.hasMoreFrames()) cutscenePlayer.rewind();
		// The check just above rewinds a finished cutscene before advancing, so the background
		// loops forever.
		cutscenePlayer.advance(dt);
		
		// Draws into the band computed in onSizeChanged, e.g. a 720x1280 surface gives height 360
		// and y 460.5, cast to 460.
		gl11.glViewport(0, (int)viewportY, Renderer.getWidth(), (int)viewportHeight);
		// The cutscene camera draws with the projection matrix selected; modelview is selected
		// again right after.
		gl11.glMatrixMode(GL11.GL_PROJECTION);
		
		cutsceneTexture.draw(gl11);
		
		gl11.glMatrixMode(GL11.GL_MODELVIEW);
		// Texture unit 1 is switched off, so only unit 0 textures what follows, and unit 0 is left
		// active for later binds.
		gl11.glActiveTexture(GL11.GL_TEXTURE1);
		gl11.glDisable(GL11.GL_TEXTURE_2D);
		gl11.glActiveTexture(GL11.GL_TEXTURE0);
		
		gl11.glDepthFunc(GL11.GL_LEQUAL);
		gl11.glDisable(GL11.GL_BLEND);
		gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		
		// Interleaved vertex layout: 20-byte stride, three position floats at offset 0 and two
		// texture coordinates at offset 12, read from the bound buffer object.
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
		
		cutsceneTexture.drawOverlay(gl11);
		cutscenePlayer.draw(gl11);
		
		// if in main menu, draw the logo. otherwise push it out.
		if (currentScreen == mainMenu) {
			
			// Alpha blending lets the logo mesh draw with transparent edges over the cutscene.
			gl11.glEnable(GL11.GL_BLEND);
			gl11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

			logoTexture.bind(gl11);
			
			copyrightLabel.draw(gl11);
			
			// The badge is drawn only when GameHost.fullscreen is true.
			if (GameHost.fullscreen) { // in demo: display the demo logo
				
				demoBadge.draw(gl11);
			}
		}
		else {
			
			// Off the main menu, the modelview is shifted 30 units left before the backdrop mesh
			// is drawn.
			gl11.glTranslatef(-30.0f, 0.0f, 0.0f);
		}
		
		// The backdrop is drawn after the logo branch, so the left shift applies to it.
		backdrop.bind(gl11);
		foreground.draw(gl11);
		
		// +--------------------------------------------------------+
		// |			2D UI										|
		// +--------------------------------------------------------+

		GlSetup.setupProjection(gl11, Renderer.getWidth(), Renderer.getHeight());
		
		// set-up state for textured rendering
		gl11.glEnable(GL11.GL_DEPTH_TEST);
		gl11.glEnable(GL11.GL_TEXTURE_2D);
		GlColor.applyColor(gl11);
		
		// set-up projection and viewport
		gl11.glLoadIdentity();
		// top = 0 and bottom = height put the origin at the top-left, with y growing downwards, in
		// pixel units.
		gl11.glOrthof(0.0f, Renderer.getWidth(), Renderer.getHeight(), 0.0f, -10000.0f, 10000.0f);
		
		gl11.glDepthFunc(GL11.GL_LEQUAL);
		gl11.glDisable(GL11.GL_BLEND);
		gl11.glDisable(GL11.GL_DEPTH_TEST);
		
		gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
	
		// +------------------------------------------------------------+
		// |				2d rendering									|
		// +------------------------------------------------------------+
		
		// reset & set-up state for 2d rendering
		gl11.glMatrixMode(GL11.GL_MODELVIEW);
		// Full-screen viewport again, after the cutscene band; depth and stencil are cleared but
		// colour is not, so the UI draws over the 3D image.
		gl11.glLoadIdentity();
		
		gl11.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());
		gl11.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		
		// set-up projection and viewport
		gl11.glLoadIdentity();
		gl11.glOrthof(0.0f, Renderer.getWidth(), Renderer.getHeight(), 0.0f, -10000.0f, 10000.0f);
		gl11.glMatrixMode(GL11.GL_MODELVIEW);
		gl11.glLoadIdentity();
		
		gl11.glDepthFunc(GL11.GL_LEQUAL);
		gl11.glDisable(GL11.GL_BLEND);
		gl11.glDisable(GL11.GL_DEPTH_TEST);
		
		// Blending is on and depth testing off, so UI elements overlap purely by draw order.
		gl11.glEnable(GL11.GL_BLEND);
		gl11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
		
		// The screen is drawn before its buttons are polled; the chain below acts on at most one
		// press per frame.
		currentScreen.draw(gl11, dt);
		
		// MAIN MENU
		if (moreGamesButton.isPressed()) {

			// Only this button is released by hand, because it does not change screens or scenes.
			moreGamesButton.release();
			GameHost.sendMainMessage();
		}
		else if (optionsButton.isPressed()) {
			
			setScreen(optionsMenu.getRoot());
		}
		else if (scoreButton.isPressed()) {
			
			// The score button always opens scoreScreen0; the next two branches test the same
			// button, so they never run after this one.
			setScreen(scoreScreen0.getScene());
		}
		else if (scoreButton.isPressed()) {
			
			setScreen(scoreScreen1.getScene());
		}
		else if (scoreButton.isPressed()) {
			
			setScreen(scoreScreen2.getScene());
		}
		else if (playButton.isPressed()) {

			// soundEnabled is cleared before switching scenes, so this first path runs once; after
			// it, presses go to MenuScreen unless the flag is set again.
			if (GameSettings.soundEnabled && GameSettings.lastWonMission == -1) {
				GameSettings.soundEnabled = false;
				Renderer.getInstance().setScene(new MissionCatalog().getIcon(0));
			}
			else Renderer.getInstance().setScene(new MenuScreen(new MissionCatalog()));
		}
		
		// OPTIONS
		else if (optionsMenu.onBack()) {

			// Options are saved only here, when the options menu backs out; the argument order
			// must match applyOptions: four controls values, four video values, then three audio
			// values.
			SoundManager.release();
			
			GameSettings.applyOptions(controlsModeSelector.getIndex(),
					sensitivitySlider.getValue(),
					stationSelector.getIndex(),
					revertSelector.getIndex(),
					resolutionSelector.getIndex(),
					texturesSelector.getIndex(),
					mipmapSelector.getIndex(),
					effectsSelector.getIndex(),
					musicSlider.getValue(),
					audioEffectsSlider.getValue(),
					audioChannelsSelector.getIndex());
			
			// Asks the renderer to redraw after the new settings are applied.
			Renderer.getInstance().requestRedraw();
		}
		else if (scoreScreen0.onTap()) {
		}
		else if (scoreScreen1.onTap()) {
		}
		else if (scoreScreen2.onTap()) {
		}
		else if (currentLanguageLabel.isPressed()) {

			setScreen(languageMenu.getRoot());
		}
		else if (controlsLabel.isPressed()) {

			setScreen(controlsMenu.getRoot());
		}
		else if (videoLabel.isPressed()) {

			setScreen(videoMenu.getRoot());
		}
		else if (audioLabel.isPressed()) {

			setScreen(audioMenu.getRoot());
		}
		else if (languageMenu.onBack()) {
		}
		else if (controlsMenu.onBack()) {
		}
		else if (videoMenu.onBack()) {
		}
		else if (audioMenu.onBack()) {
		}
		else {
			
			// LANGUAGE
			if (frenchButton.isPressed()) {
				
				// The new instance's onSizeChanged reloads LocalizedString with
				// GameSettings.language and rebuilds every label.
				GameSettings.setLanguage("FR");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (englishButton.isPressed()) {
				
				GameSettings.setLanguage("EN");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (spanishButton.isPressed()) {
				
				GameSettings.setLanguage("SP");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (koreanButton.isPressed()) {
				
				GameSettings.setLanguage("KR");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (germanButton.isPressed()) {
				
				GameSettings.setLanguage("GE");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (polishButton.isPressed()) {
				
				GameSettings.setLanguage("PO");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (italianButton.isPressed()) {
				
				GameSettings.setLanguage("IT");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
			else if (jpButton.isPressed()) {
				
				GameSettings.setLanguage("JP");
				Renderer.getInstance().setScene(new MainMenuScreen());
			}
		}
		
		// Live music volume: while the audio menu is shown, any slider change is pushed at once
		// and remembered in lastMusicVolume.
		if (currentScreen == audioMenu.getRoot()) {
			
			float musicVolume = musicSlider.getValue();
			
			if (musicVolume != lastMusicVolume) {
				
				MusicPlayer.getInstance().setVolume(musicVolume);
				lastMusicVolume = musicVolume;
			}
		}
		
		// The overlay is drawn last on every frame, above whichever screen is shown.
		overlay.draw(gl11, dt);
	}

	@Override
	public final void onViewport(GL11 gl11, int width, int height) {
		
		gl11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
	}

	@Override
	public final void onSizeChanged(GL11 gl11, int width, int height) {

		// Strings must be loaded before the LocalizedString.of calls below build the labels.
		LocalizedString.load(gl11, GameSettings.language, false);
		
		GlColor.setColor(1.0f, 1.0f, 1.0f);
		GlColor.applyColor(gl11);
		// State and projection are set up for the full renderer size before any widget is built.
		GlSetup.setupState(gl11, Renderer.getWidth(), Renderer.getHeight());
		GlSetup.setupProjection(gl11, Renderer.getWidth(), Renderer.getHeight());
		
		// construct the ui
		float h = width * 0.08125f * 1.0f * 0.6f;
		
		overlay = new FadeOutWidget();
		overlay.layout(0.0f, 0.0f, Renderer.getWidth(), Renderer.getHeight());
		
		// h above is 0.04875 of the width (1280 gives 62.4); fl is a twentieth of the height (720
		// gives 36) and sizes the audio sliders.
		float fl = Renderer.getHeight() / 20.0f;
		
		// +------------------------------------------------------------+
		// |							Main Menu						|
		// +------------------------------------------------------------+
		
		Color cBlack = new Color();
		Color cYellow = new Color(1.0f, 1.0f, 0.0f);
			
		// The main-menu buttons are yellow, right-aligned and h tall.
		playButton = new Button(cYellow, LocalizedString.of("play"), h, Alignment.RIGHT);
		scoreButton = new Button(cYellow, LocalizedString.of("score"), h, Alignment.RIGHT);
		optionsButton = new Button(cYellow, LocalizedString.of("options"), h, Alignment.RIGHT);
		
		// The label of the fourth button depends on GameHost.fullscreen, the same flag that shows
		// demoBadge.
		if (GameHost.fullscreen) moreGamesButton = new Button(cYellow, LocalizedString.of("more_games_demo"), h, Alignment.RIGHT);
		else moreGamesButton = new Button(cYellow, LocalizedString.of("more_games"), h, Alignment.RIGHT);
		
		// A blank element of weight 2 and a button column of weight 1 give the buttons one third
		// of the outer axis, split equally among the four buttons.
		WeightedLayout mainMenuLayout = new  WeightedLayout();
		mainMenuLayout.addChild(new BlankElement(), 2.0f);
		WeightedLayout buttonLayout = new WeightedLayout(true);
		buttonLayout.addChild(playButton, 1.0f);
		buttonLayout.addChild(scoreButton, 1.0f);
		buttonLayout.addChild(optionsButton, 1.0f);
		buttonLayout.addChild(moreGamesButton, 1.0f);
		mainMenuLayout.addChild(buttonLayout, 1.0f);	
		mainMenu = new ScaledWidget(mainMenuLayout, 10.0f, 20.0f);
		
		// +------------------------------------------------------------+
		// |							Language Menu					|
		// +------------------------------------------------------------+
			
		float menuHeight = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		
		// Black right-column buttons of height menuHeight (0.0446875 of the width, so 57.2 at
		// 1280); three of them share the "configure" text.
		currentLanguageLabel = new Button(cBlack, LocalizedString.of("CURRENT_LANGUAGE"), menuHeight, Alignment.LEFT);
		controlsLabel = new Button(cBlack, LocalizedString.of("configure"), menuHeight, Alignment.LEFT);
		videoLabel = new Button(cBlack, LocalizedString.of("configure"), menuHeight, Alignment.LEFT);
		audioLabel = new Button(cBlack, LocalizedString.of("configure"), menuHeight, Alignment.LEFT);
		// Reset here so the live-volume check compares against the master volume of this build.
		lastMusicVolume = GameSettings.masterVolume;

		// An IntroCutscene takes twelve slots (six label/control rows), with null for empty slots. The
		// last argument is the screen that back returns to; null means there is no back.
		optionsMenu = new IntroCutscene(this, menuHeight,
				new Button(cYellow, LocalizedString.of("language"), menuHeight, Alignment.LEFT), currentLanguageLabel,
				new Button(cYellow, LocalizedString.of("controls"), menuHeight, Alignment.LEFT), controlsLabel,
				new Button(cYellow, LocalizedString.of("video"), menuHeight, Alignment.LEFT), videoLabel,
				new Button(cYellow, LocalizedString.of("audio"), menuHeight, Alignment.LEFT), audioLabel,				
				null, null, null, null, mainMenu);
		
		// Language buttons use h, not menuHeight, and are centred; both language menus share these
		// objects.
		frenchButton = new Button(cYellow, LocalizedString.of("FR"), h, Alignment.CENTER);
		englishButton= new Button(cYellow, LocalizedString.of("EN"), h, Alignment.CENTER);
		spanishButton= new Button(cYellow, LocalizedString.of("SP"), h, Alignment.CENTER);
		koreanButton= new Button(cYellow, LocalizedString.of("KR"), h, Alignment.CENTER);
		germanButton= new Button(cYellow, LocalizedString.of("GE"), h, Alignment.CENTER);
		italianButton = new Button(cYellow, LocalizedString.of("IT"), h, Alignment.CENTER);
		polishButton = new Button(cYellow, LocalizedString.of("PO"), h, Alignment.CENTER);
		jpButton = new Button(cYellow, LocalizedString.of("JP"), h, Alignment.CENTER);
		// Four rows with one button and an empty right slot, then two rows of pairs; back leads to
		// the options root.
		languageMenu = new IntroCutscene (this, menuHeight,
				englishButton, null,
				frenchButton, null,
				spanishButton, null,
				germanButton, null,
				italianButton, polishButton,
				jpButton, koreanButton,
				optionsMenu.getRoot());
		
		// The same layout with a null back target, used when GameSettings.firstStartup is set.
		languageMenuNoBack = new IntroCutscene (this, menuHeight,
				englishButton, null,
				frenchButton, null,
				spanishButton, null,
				germanButton, null,
				italianButton, polishButton,
				jpButton, koreanButton,
				null);
		
		// +------------------------------------------------------------+
		// |							Controls Menu					|
		// +------------------------------------------------------------+
			
		controlsModeSelector = new Carousel(h, Alignment.LEFT);
		// Frames are indexed from 0 in the order added, and setIndex later picks one from
		// GameSettings.
		controlsModeSelector.addFrame(cBlack, LocalizedString.of("controls_mode_0"));
		controlsModeSelector.addFrame(cBlack, LocalizedString.of("controls_mode_1"));
		
		sensitivitySlider = new ScaleSlider(Renderer.getHeight() / 20.0f);
		
		stationSelector = new Carousel(h, Alignment.LEFT);
		stationSelector.addFrame(cBlack, LocalizedString.of("station_0"));
		stationSelector.addFrame(cBlack, LocalizedString.of("station_1"));
		
		revertSelector = new Carousel(h, Alignment.LEFT);
		revertSelector.addFrame(cBlack, LocalizedString.of("revert_0"));
		revertSelector.addFrame(cBlack, LocalizedString.of("revert_1"));
		revertSelector.addFrame(cBlack, LocalizedString.of("revert_2"));
		revertSelector.addFrame(cBlack, LocalizedString.of("revert_3"));
		
		// Built after optionsMenu, because its root is the back target; mainMenu must likewise
		// exist before optionsMenu.
		controlsMenu = new IntroCutscene(this, menuHeight,
				new Button(cYellow, LocalizedString.of("controls_mode"), menuHeight, Alignment.LEFT), controlsModeSelector,
				new Button(cYellow, LocalizedString.of("sensitivity"), menuHeight, Alignment.LEFT), sensitivitySlider,
				new Button(cYellow, LocalizedString.of("station"), menuHeight, Alignment.LEFT), stationSelector,
				new Button(cYellow, LocalizedString.of("revert"), menuHeight, Alignment.LEFT), revertSelector,
				null, null, null, null, optionsMenu.getRoot());
		
		// +------------------------------------------------------------+
		// |							Video Menu						|
		// +------------------------------------------------------------+
		
		resolutionSelector = new Carousel(h, Alignment.LEFT);
		resolutionSelector.addFrame(cBlack, LocalizedString.of("resolution_0"));
		resolutionSelector.addFrame(cBlack, LocalizedString.of("resolution_1"));
		resolutionSelector.addFrame(cBlack, LocalizedString.of("resolution_2"));
		
		texturesSelector = new Carousel(h, Alignment.LEFT);
		texturesSelector.addFrame(cBlack, LocalizedString.of("textures_0"));
		texturesSelector.addFrame(cBlack, LocalizedString.of("textures_1"));
		texturesSelector.addFrame(cBlack, LocalizedString.of("textures_2"));
		
		mipmapSelector = new Carousel(h, Alignment.LEFT);
		mipmapSelector.addFrame(cBlack, LocalizedString.of("mipmap_0"));
		mipmapSelector.addFrame(cBlack, LocalizedString.of("mipmap_1"));
		
		effectsSelector = new Carousel(h, Alignment.LEFT);
		effectsSelector.addFrame(cBlack, LocalizedString.of("effects_0"));
		effectsSelector.addFrame(cBlack, LocalizedString.of("effects_1"));
		effectsSelector.addFrame(cBlack, LocalizedString.of("effects_2"));
		
		videoMenu = new IntroCutscene(this, menuHeight,
				new Button(cYellow, LocalizedString.of("resolution"), menuHeight, Alignment.LEFT), resolutionSelector,
				new Button(cYellow, LocalizedString.of("textures"), menuHeight, Alignment.LEFT), texturesSelector,
				new Button(cYellow, LocalizedString.of("mipmap"), menuHeight, Alignment.LEFT), mipmapSelector,
				new Button(cYellow, LocalizedString.of("effects"), menuHeight, Alignment.LEFT), effectsSelector,
				null, null, null, null, optionsMenu.getRoot());
		
		// +------------------------------------------------------------+
		// |							Audio Menu						|
		// +------------------------------------------------------------+
		
		musicSlider = new ScaleSlider(fl);
		
		audioEffectsSlider = new ScaleSlider(fl);
		
		audioChannelsSelector = new Carousel(h, Alignment.LEFT);
		audioChannelsSelector.addFrame(cBlack, LocalizedString.of("audio_channels_0"));
		audioChannelsSelector.addFrame(cBlack, LocalizedString.of("audio_channels_1"));
		audioChannelsSelector.addFrame(cBlack, LocalizedString.of("audio_channels_2"));
		audioChannelsSelector.addFrame(cBlack, LocalizedString.of("audio_channels_3"));
		
		// Only three rows are used here, so the last six of the twelve slots are null.
		audioMenu = new IntroCutscene(this, menuHeight,
				new Button(cYellow, LocalizedString.of("music"), menuHeight, Alignment.LEFT), musicSlider,
				new Button(cYellow, LocalizedString.of("audio_effects"), menuHeight, Alignment.LEFT), audioEffectsSlider,
				new Button(cYellow, LocalizedString.of("audio_channels"), menuHeight, Alignment.LEFT), audioChannelsSelector,
				null, null, null, null, null, null, optionsMenu.getRoot());
		
		// +------------------------------------------------------------+
		// |							Score Menu						|
		// +------------------------------------------------------------+
		
		Color cWhite = new Color(1.0f, 1.0f, 1.0f);
		
		// The score ints are copied into these arrays at build time, so score changes show only
		// after the next rebuild.
		TimedAnimation a0 = new TimedAnimation(cWhite, LocalizedString.of("score_0"), h, 10.0f,
				new int[] {GameSettings.scoreCar1, GameSettings.scoreCar2, GameSettings.scoreCar3});
	
		TimedAnimation a1 = new TimedAnimation(cWhite, LocalizedString.of("score_1"), h, 10.0f,
				new int[] {GameSettings.scoreBuilding});
	
		TimedAnimation a2 = new TimedAnimation(cWhite, LocalizedString.of("score_2"), h, 10.0f,
				new int[] {GameSettings.scorePedestrians});

		// Built in reverse order, because each TitleMenu takes the scene of the next one, and the
		// last one takes mainMenu.
		scoreScreen2 = new TitleMenu(this, menuHeight, a2, mainMenu);
		scoreScreen1 = new TitleMenu(this, menuHeight, a1, scoreScreen2.getScene());
		scoreScreen0 = new TitleMenu(this, menuHeight, a0, scoreScreen1.getScene());

		// Controls are filled from GameSettings after all are built, so every screen opens showing
		// the saved values.
		controlsModeSelector.setIndex(GameSettings.controlsMode);
		sensitivitySlider.setValue(GameSettings.controlsSensitivity);
		stationSelector.setIndex(GameSettings.controlsStation);
		revertSelector.setIndex(GameSettings.controlsRevert);
		
		resolutionSelector.setIndex(GameSettings.videoResolution);
		texturesSelector.setIndex(GameSettings.videoTextures);
		mipmapSelector.setIndex(GameSettings.videoMipmap);
		effectsSelector.setIndex(GameSettings.videoQuality);
		
		musicSlider.setValue(GameSettings.audioMusic);
		audioEffectsSlider.setValue(GameSettings.audioEffects);
		audioChannelsSelector.setIndex(GameSettings.audioChannels);
		
		// First startup forces the language menu with no back; otherwise the main menu shows, and
		// its buttons are registered.
		if (GameSettings.firstStartup) {
			
			setScreen(languageMenuNoBack.getRoot());
		}
		else setScreen(mainMenu);
		
		// width / 2 is integer division, so an odd width such as 1281 gives 640; the band is then
		// centred vertically.
		viewportHeight = width / 2;
		viewportY = 0.5f + (height - viewportHeight) / 2;

		// A new Scene is loaded on every size change, and its camera offset is set from the band
		// size.
		cutscenePlayer = new Scene();
		cutscenePlayer.load("cutscenes/mainmenu");
		cutscenePlayer.setCameraOffset(width, viewportHeight);
		
		// The camera is taken after loading, so it belongs to the cutscene just loaded.
		cutsceneTexture = cutscenePlayer.getCamera();
	}

	@Override
	public final void onStop() {
		
		// Stopping this listener starts the menu music track.
		MusicPlayer.getInstance().play("music/menu", "music/menu");
	}
}
