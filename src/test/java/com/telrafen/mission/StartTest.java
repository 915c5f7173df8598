package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
		assertTrue(device.screen() != languagePage);
		assertEquals(4, device.regions().size());

		device.pause();
		SharedPreferences options = device.activity.getSharedPreferences("options", Context.MODE_PRIVATE);
		assertEquals("EN", options.getString("language", null));
		assertFalse(options.getBoolean("first_startup", true));
	}
}
