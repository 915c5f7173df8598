/*
 * Checks a start with no saved options and a pause and resume, all driven through Device. The
 * first test follows IntroLevel to the language page, picks English, and then reads the saved
 * options after a pause. The second test checks that a resume builds a new IntroLevel that goes
 * straight to the main menu without running a cutscene frame, that music plays, and that tilt
 * readings still reach TiltSensor.
 */
package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.audio.MusicPlayer;
import app.ui.TiltSensor;
import device.Device;
import device.ShadowVisibility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class StartTest {

	@Test
	public void firstStartChoosesLanguageThenShowsMainMenuAndSaves() {
		Device device = Device.start();
		assertTrue(device.screen() instanceof IntroLevel);
		device.until(MainMenuScreen.class, 10).play(1);
		// the eight languages, and the back entry of the page with a back, never laid out here
		assertEquals(9, device.regions().size());
		assertEquals("0.0 0.0 0.0 0.0", device.regions().get(0));
		Object languagePage = device.screen();

		device.tap(400, 100).play(1); // English
		assertTrue(device.screen() instanceof MainMenuScreen);
		// The language page and the main menu are both MainMenuScreen, so only a change of
		// instance shows the page was left.
		assertTrue(device.screen() != languagePage);
		assertEquals(4, device.regions().size());

		device.pause();
		SharedPreferences options = device.activity.getSharedPreferences("options", Context.MODE_PRIVATE);
		assertEquals("EN", options.getString("language", null));
		assertFalse(options.getBoolean("first_startup", true));
	}

	@Test
	public void resumeInitializesAgainToMainMenuWithoutIntroWithTiltAndMusic() {
		Device device = Device.start().until(MainMenuScreen.class, 10).play(0.3f).tilt(0, 0, 9.8f);
		device.pause().resume();
		IntroLevel intro = (IntroLevel) device.screen(); // a new surface and Renderer
		device.until(MainMenuScreen.class, 3).play(0.3f);
		assertTrue(device.screen() instanceof MainMenuScreen);
		assertEquals(0f, Device.read(Device.read(intro, "activeCutscene"), "time")); // no intro frame
		assertTrue(((MediaPlayer) Device.read(MusicPlayer.getInstance(), "player")).isPlaying());

		// The pitch and roll set by the tilt before the pause are the baseline, so any change
		// after the new reading shows the tilt listener hears the sensors again after resume.
		float pitch = TiltSensor.getPitch(), roll = TiltSensor.getRoll();
		device.tilt(7, -3, 7);
		assertTrue(pitch != TiltSensor.getPitch() || roll != TiltSensor.getRoll());
	}
}
