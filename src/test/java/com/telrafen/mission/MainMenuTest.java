/*
 * Drives the real main menu under Robolectric through a Device, mostly by tapping display
 * coordinates, and checks the results through public statics, shadows and reflection. menu()
 * writes saved preferences before the game starts, so each test begins on the main page with known
 * values. page() reads MainMenuScreen.currentScreen, so assertSame and assertNotSame on page or
 * screen objects show whether a tap changed page or rebuilt the menu. Sharing and link taps are
 * checked through the intents the activity starts and the Device's event log.
 */
package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.audio.MusicPlayer;
import app.graphics.ModelCache;
import app.graphics.Renderer;
import app.ui.Carousel;
import app.ui.LocalizedString;
import app.ui.TouchDispatcher;
import device.Device;
import device.ShadowVisibility;

/**
 * The main menu's jobs, run from the start as a user taps them (800x480 display). Main: Play 640 96,
 * Score 640 192, Options 640 288, More games 640 384. Options pages: Back 700 440, rows (label or
 * widget) at x 600, y 60 / 150 / 250 / 340; sliders span x 413.8 to 767.3. Score pages: share 240 440,
 * Next 700 440.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class MainMenuTest {

	/**
	 * Back's touch region as Device.regions() reports it: x from 649.45 to 767.27, then y from 404
	 * to 476. Its midpoint (708.4, 440) is the Back tap used on option pages.
	 */
	private static final String BACK = "649.4546 767.27277 404.0 476.0";

	/** Starts past the first-start language page, with the given saved ints, and waits for the menu. */
	private static Device menu(Object... saved) {
		// Setting first_startup to false skips the language page. The varargs are key/value pairs,
		// so an odd count or a non-Integer value throws before the start.
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("first_startup", false);
		for (int i = 0; i < saved.length; i += 2)
			editor.putInt((String) saved[i], (Integer) saved[i + 1]);
		// The values are committed before Device.start so the game reads them when it loads.
		editor.commit();
		// The extra 0.3 s of play lets the menu finish appearing before the first tap.
		return Device.start().until(MainMenuScreen.class, 10).play(0.3f);
	}

	private static float slider(float x) {
		// Turns a tap's x into a slider fraction. The left end, 413.8182, gives 0 and the right
		// end, 413.8182 + 353.45457 = 767.27277, gives 1. For example, x 500 gives about 0.244 and
		// x 700 about 0.808.
		return (x - 413.8182f) / 353.45457f;
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField sees only fields declared on the given type itself. A null owner reads
		// a static field.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The menu page shown now. */
	private static Object page(Device device) throws Exception {
		return field(device.screen(), MainMenuScreen.class, "currentScreen");
	}

	/** The intent last started for a result (the Device's log keeps only its summary). */
	private static Intent sent(Device device) {
		return shadowOf(device.activity).getNextStartedActivityForResult().intent;
	}

	// ---------------------------------------------------------------- options

	@Test
	public void optionsPagesOpenAndBackReturns() throws Exception {
		Device device = menu();
		Object main = page(device);
		device.tap(640, 288);
		Object options = page(device);
		assertNotSame(main, options);
		// An options page has five regions: Back and the four rows.
		assertEquals(5, device.regions().size());
		for (int y : new int[] {60, 150, 250, 340}) {
			device.tap(600, y);
			assertNotSame(options, page(device));
			device.tap(700, 440);
			assertSame(options, page(device));
		}
		// leaving Options without a change keeps this menu and returns to Main
		Object screen = device.screen();
		// The three frames give the leave time to take effect before the screen identity is
		// checked.
		device.tap(700, 440).frames(3);
		assertSame(screen, device.screen());
		assertSame(main, page(device));
	}

	@Test
	public void leavingOptionsAppliesEveryValue() throws Exception {
		Device device = menu();
		device.tap(640, 288).tap(600, 150); // Controls: mode 1, sensitivity, station 1, revert 3
		// The sensitivity tap at x 680 sets the slider to about 0.753. The three taps on the last
		// row step the revert choice to 3.
		device.tap(600, 60).tap(680, 150).tap(600, 250).tap(600, 340).tap(600, 340).tap(600, 340).tap(700, 440);
		device.tap(600, 250); // Video: textures 2, mipmaps off, effects 2
		device.tap(600, 150).tap(600, 150).tap(600, 250).tap(600, 340).tap(600, 340).tap(700, 440);
		device.tap(600, 340); // Audio: music, effects, channels 3
		device.tap(500, 60).tap(700, 150).tap(600, 250).tap(700, 440);
		// The new values stay unapplied while any options page is open. Only the Back tap on the
		// Options page below applies them.
		assertTrue(GameSettings.simpleControls);
		device.tap(700, 440);

		assertFalse(GameSettings.simpleControls);
		// Steering scale is twice the slider fraction: 2 × 0.7531 ≈ 1.506.
		assertEquals(2 * slider(680), GameSettings.steeringScale, 1e-3);
		// Control station 1 reads back as an angle of −π/3.
		assertEquals(-Math.PI / 3, GameSettings.steeringAngle, 1e-6);
		assertTrue(GameSettings.revertBrake && GameSettings.revertAccelerate);
		assertEquals(1.0, GameSettings.getResolutionScale(), 0);
		// After two taps on the textures row, the model cache reports quality 4. Two taps on the
		// effects row clear the three flags asserted two lines down.
		assertEquals(4, field(null, ModelCache.class, "quality"));
		assertEquals(false, field(null, ModelCache.class, "smoothing"));
		assertFalse(GameSettings.fastMode || GameSettings.textureFilterOn || GameSettings.detailsEnabled);
		assertEquals(slider(500), GameSettings.masterVolume, 1e-3);
		assertEquals(slider(700), GameSettings.effectsVolume, 1e-3);
		// Channel choice 3 reads back as 16 antialias samples.
		assertEquals(16, GameSettings.antialiasSamples);
	}

	@Test
	public void optionsAreSavedOnPauseAndLoadedOnANewStart() throws Exception {
		Device device = menu();
		device.tap(640, 288).tap(600, 150).tap(600, 250).tap(700, 440).tap(600, 250).tap(600, 340);
		// Pausing the device is what writes the options to storage.
		device.tap(700, 440).tap(700, 440).pause(); // station 1, effects 1
		// Resetting the statics means the next asserts can pass only if the values are reloaded
		// from storage on the new start.
		GameSettings.controlsStation = 0;
		GameSettings.videoQuality = 0;

		// Starting again without menu() leaves the stored preferences as the pause wrote them.
		device = Device.start().until(MainMenuScreen.class, 10).play(0.3f);
		assertEquals(1, GameSettings.controlsStation);
		assertFalse(GameSettings.fastMode);
		MainMenuScreen screen = (MainMenuScreen) device.screen();
		// The option selectors of the new menu open at the saved indices, not at defaults.
		assertEquals(1, ((Carousel) field(screen, MainMenuScreen.class, "stationSelector")).getIndex());
		assertEquals(1, ((Carousel) field(screen, MainMenuScreen.class, "effectsSelector")).getIndex());
	}

	@Test
	public void resolutionChangeResizesSurfaceAndTouchAndRebuildsMenu() throws Exception {
		Device device = menu();
		Object screen = device.screen();
		// Two taps on the resolution row give scale 2.0. Leaving Options then rebuilds the menu,
		// and five frames let the rebuild finish.
		device.tap(640, 288).tap(600, 250).tap(600, 60).tap(600, 60).tap(700, 440).tap(700, 440).frames(5);
		assertEquals(2.0, GameSettings.getResolutionScale(), 0);
		assertNotSame(screen, device.screen());
		assertTrue(device.screen() instanceof MainMenuScreen);
		// A touch scale of 2 maps display pixels onto the half-size surface, whose width is 800 /
		// 2 = 400.
		assertEquals(2.0f, field(TouchDispatcher.getInstance(), TouchDispatcher.class, "touchScale"));
		assertEquals(400, Renderer.getWidth());
		// a tap in display pixels still opens Options on the half-size surface
		device.play(0.3f).tap(640, 288);
		assertEquals(5, device.regions().size());
	}

	@Test
	public void musicSliderChangesVolumeLiveOnAudioPage() throws Exception {
		Device device = menu();
		// The game's MediaPlayer is read by reflection so its shadow can report the volume
		// actually set.
		MediaPlayer player = (MediaPlayer) field(MusicPlayer.getInstance(), MusicPlayer.class, "player");
		device.tap(640, 288).tap(600, 340).tap(500, 60).frames(2);
		// The player's volume follows the slider after two frames, while the page is still open.
		assertEquals(slider(500), shadowOf(player).getLeftVolume(), 1e-3);
		device.tap(700, 60).frames(2);
		assertEquals(slider(700), shadowOf(player).getLeftVolume(), 1e-3);
		assertEquals(1.0, GameSettings.masterVolume, 0); // applied only when leaving Options
	}

	// ---------------------------------------------------------------- languages

	@Test
	public void firstStartLanguageHasNoBackAndChoiceReloadsMenu() throws Exception {
		// With no preferences written, first_startup is unset, so the language page shows first.
		Device device = Device.start().until(MainMenuScreen.class, 10).play(0.3f);
		Object screen = device.screen();
		assertFalse(device.regions().contains(BACK)); // the eight languages only, Korean where Back is
		// Choosing a language rebuilds the menu and switches every localized string.
		device.tap(300, 180).play(0.3f); // Français
		assertNotSame(screen, device.screen());
		assertEquals("FR", LocalizedString.getCurrentLanguage());
		assertEquals("Retour", LocalizedString.of("back").toString());
		assertEquals("Français", LocalizedString.of("CURRENT_LANGUAGE").toString());

		// The font object is kept so the test can show that a later language change loads a new
		// one.
		Object font = field(null, LocalizedString.class, "font");
		device.tap(640, 288).tap(600, 60); // Options, Language (with Back)
		// Once opened from Options, the language page lists Back first.
		assertEquals(BACK, device.regions().get(0));
		device.tap(600, 60).play(0.3f); // Italiano
		assertEquals("IT", LocalizedString.getCurrentLanguage());
		assertNotSame(font, field(null, LocalizedString.class, "font"));
		assertEquals("Italiano", LocalizedString.of("CURRENT_LANGUAGE").toString());
	}

	// ---------------------------------------------------------------- scores

	@Test
	public void scoreShowsThreeSavedPagesInTurnThenMain() throws Exception {
		// Three saved scores, one for each score page, in the order the pages show them.
		Device device = menu("score_car1", 7, "score_building", 12, "score_pedestrians", 30);
		Object main = page(device);
		device.tap(640, 192);
		String[] shared = new String[3];
		for (int i = 0; i < 3; i++) {
			assertNotSame(main, page(device));
			device.tap(240, 440); // share
			// Each page's share text is captured before Next moves on. After the third Next, the
			// main page is back.
			shared[i] = sent(device).getStringExtra(Intent.EXTRA_TEXT);
			device.tap(700, 440); // Next
		}
		assertSame(main, page(device));
		assertTrue(shared[0], shared[0].contains("7"));
		assertTrue(shared[1], shared[1].contains("12"));
		assertTrue(shared[2], shared[2].contains("30"));
	}

	@Test
	public void shareSendsThroughPreferredClientElsePlainSend() throws Exception {
		Device device = menu("score_car1", 5);
		device.tap(640, 192).tap(240, 440);
		// With no activity matching the preferred client, the share is a plain ACTION_SEND with no
		// target package.
		Intent plain = sent(device);
		assertEquals(Intent.ACTION_SEND, plain.getAction());
		assertEquals(null, plain.getPackage());
		String text = plain.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("#PMBD: ") && text.contains("5"));

		ComponentName client = new ComponentName("com.twitter.android.beta", "com.twitter.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		// Registering an activity with a text/plain SEND filter in that package makes the next
		// share name the package, with the same text.
		shadowOf(device.activity.getPackageManager()).addActivityIfNotPresent(client);
		shadowOf(device.activity.getPackageManager()).addIntentFilterForActivity(client, filter);
		device.tap(240, 440);
		Intent preferred = sent(device);
		assertEquals(Intent.ACTION_SEND, preferred.getAction());
		assertEquals("com.twitter.android.beta", preferred.getPackage());
		assertEquals(text, preferred.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---------------------------------------------------------------- more games, package error

	@Test
	public void moreGamesOpensWebsiteOncePerPress() {
		Device device = menu();
		device.tap(640, 384); // a tap, then a press held over five frames
		// A held press lasting five frames must not reopen the site on each frame. Together with
		// the tap before it, the log shows exactly two activity starts, and the last one is a VIEW
		// intent.
		device.touch(MotionEvent.ACTION_DOWN, 640, 384).frames(5).touch(MotionEvent.ACTION_UP, 640, 384).frames(2);
		assertEquals(2, device.events.stream().filter(e -> e.startsWith("activity ")).count());
		assertTrue(device.events.get(device.events.size() - 1).contains("act=android.intent.action.VIEW"));
	}

	@Test
	public void packageErrorShowsCorruptedToast() {
		Device device = menu();
		// One frame lets the posted message be handled before the latest toast is read.
		GameHost.sendUiMessage();
		device.frames(1);
		assertEquals("Package is corrupted. Please reinstall", ShadowToast.getTextOfLatestToast());
	}
}
