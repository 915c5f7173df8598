package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.audio.MusicPlayer;
import app.engine.Ship;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.math.Direction;
import app.graphics.math.Vec3;
import app.units.ArmorVehicle;
import app.units.Vehicle2;
import device.Device;
import device.ShadowVisibility;

/**
 * Mission list, briefing, intro, ending and the mission shell, run from the start as a user taps
 * them (800x480). Main menu Play 640 96. Mission list: centre entry 400 200, next 700 200,
 * previous 100 200, Back 720 445. Briefing: Skip 100 430, Next 650 430; last page: difficulty
 * 200 430, Play 600 430. Mission: pause 30 30; pause menu Resume 400 96, Restart 400 240, End 400
 * 384; victory menu Exit 100 360, Restart 400 360, Continue 700 360; defeat dialog Exit 220 350,
 * Restart 580 350. Victory and defeat come on real levels by the game's damage path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class MissionFlowTest {

	private SharedPreferences prefs;

	@Before
	public void freshProcess() throws Exception {
		// process-wide state a new process starts with
		GameSettings.soundEnabled = true;
		Field last = MenuScreen.class.getDeclaredField("lastSelected");
		last.setAccessible(true);
		last.setInt(null, -1);
	}

	/** Starts with a saved game (language chosen, missions up to lastWon won) at the main menu. */
	private Device start(int lastWon) {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("options", 0);
		prefs.edit().putBoolean("first_startup", false).putInt("last_won_mission", lastWon).commit();
		return Device.start().until(MainMenuScreen.class, 10).play(0.3f);
	}

	/** From the main menu: Play, then the centred entry of the mission list. */
	private static Device openCentredMission(Device device) {
		return device.tap(640, 96).play(0.5f).tap(400, 200).play(0.5f);
	}

	/** From a briefing of mission 1: Skip twice to its last page, Play, wait for the level. */
	private static Device playMissionOne(Device device) {
		device.tap(100, 430).frames(2).tap(100, 430).frames(2).tap(600, 430);
		return waitForLevel(device);
	}

	private static Device waitForLevel(Device device) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!device.regions().contains("0.0 60.0 0.0 60.0") && System.nanoTime() < end)
			device.frames(1);
		assertTrue(String.join("\n", device.events), device.regions().contains("0.0 60.0 0.0 60.0"));
		return device.play(0.5f);
	}

	@Test
	public void firstPlayPlaysIntroThenMissionOneBriefing() {
		Device device = start(-1);
		device.tap(640, 96);
		assertTrue(Device.read(device.screen(), "mission") instanceof IntroScreen);
		device.play(3);
		assertTrue(device.screen() instanceof MissionScreen); // the cutscenes still play
		device.until(BriefingScreen.class, 15);
		assertEquals(1, Device.read(device.screen(), "missionIndex"));
		assertEquals(0, prefs.getInt("last_won_mission", -1));
	}

	@Test
	public void laterPlayOpensMissionListWithLocks() {
		Device device = start(0);
		device.tap(640, 96).play(0.5f);
		assertTrue(device.screen() instanceof MenuScreen);
		assertEquals(16, Device.read(Device.read(device.screen(), "buttonList"), "childCount"));
		device.tap(700, 200).play(1).tap(400, 200).frames(5); // entry 2: locked
		assertTrue(device.screen() instanceof MenuScreen);
		device.tap(100, 200).play(1).tap(400, 200).play(0.5f); // entry 1: open
		assertTrue(device.screen() instanceof BriefingScreen);
		device.key(KeyEvent.KEYCODE_BACK).play(0.3f).tap(720, 445); // Back button
		assertTrue(device.screen() instanceof MainMenuScreen);
		device.play(0.3f).tap(640, 96).play(0.3f).key(KeyEvent.KEYCODE_BACK); // back key
		assertTrue(device.screen() instanceof MainMenuScreen);
	}

	@Test
	public void briefingPagesSkipsSetsDifficultyAndPlays() {
		Device device = openCentredMission(start(0));
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.screen() instanceof MenuScreen);
		device.play(0.3f).tap(400, 200).play(0.3f);
		BriefingScreen briefing = (BriefingScreen) device.screen();
		device.tap(650, 430); // Next: finishes the text
		assertEquals(0, Device.read(briefing, "currentIndex"));
		device.tap(650, 430); // Next: turns the page
		assertEquals(1, Device.read(briefing, "currentIndex"));
		device.tap(100, 430).tap(100, 430); // Skip to the last page
		assertEquals(7, Device.read(briefing, "currentIndex"));
		device.tap(200, 430).tap(600, 430); // difficulty Normal -> Hard, Play
		assertEquals(2, GameSettings.difficulty);
		device.frames(1);
		assertTrue(Device.read(device.screen(), "background") instanceof LoadingScreen);
		waitForLevel(device);
	}

	/** @return the track MusicPlayer plays now, or null while its player is not playing */
	private static Object music() {
		MusicPlayer music = MusicPlayer.getInstance();
		return ((MediaPlayer) Device.read(music, "player")).isPlaying() ? Device.read(music, "currentTrack") : null;
	}

	@Test
	public void menuTrackPlaysThenMissionTrackReplacesIt() {
		Device device = start(0);
		assertEquals("music/menu", music());
		playMissionOne(openCentredMission(device));
		assertEquals("music/alien1", music());
	}

	@Test
	public void pauseMenuResumesRestartsAndEnds() {
		Device device = playMissionOne(openCentredMission(start(0)));
		Object level = Device.read(device.screen(), "mission");
		device.tap(30, 30);
		Object count = Device.read(WorldRenderer.getInstance(), "frameCounter");
		device.play(1);
		assertEquals(count, Device.read(WorldRenderer.getInstance(), "frameCounter")); // paused
		device.tap(400, 96).play(0.3f); // Resume
		assertTrue(device.regions().contains("0.0 60.0 0.0 60.0"));
		assertTrue((Short) Device.read(WorldRenderer.getInstance(), "frameCounter") > (Short) count);
		device.tap(30, 30).tap(400, 240).play(0.5f); // Restart
		assertNotSame(level, Device.read(device.screen(), "game"));
		playMissionOne(device).tap(30, 30).tap(400, 384); // End
		assertTrue(device.screen() instanceof MenuScreen);
	}

	@Test
	public void missionFifteenPlaysEndingThenMainMenu() {
		Device device = openCentredMission(start(14));
		assertTrue(Device.read(device.screen(), "mission") instanceof EndingScreen);
		device.play(2);
		assertTrue(device.screen() instanceof MissionScreen);
		device.until(MainMenuScreen.class, 10);
		assertTrue(device.screen() instanceof MainMenuScreen);
	}

	/** From a briefing of mission 3: Skip to its last page, Play, wait for the level. */
	private static Device playMissionThree(Device device) {
		return waitForLevel(device.tap(100, 430).frames(2).tap(600, 430));
	}

	/** The Rafale's missiles hit the three motherships through the game's damage path. */
	private static Device destroyMotherships(Device device) {
		Object level = Device.read(device.screen(), "mission");
		Ship rafale = WorldRenderer.getInstance().getEnvironment().getTarget().getGun();
		Vec3 above = new Vec3();
		long end = System.nanoTime() + 15_000_000_000L;
		while (device.regions().size() != 3 && System.nanoTime() < end) {
			for (int i = 1; i <= 3; i++) {
				above.set(((Vehicle2) Device.read(level, "mothership" + i)).getMount());
				above.setY(above.getY() + 50);
				WorldRenderer.getInstance().placeObject(rafale, WeaponType.MISSILE, above, Direction.DIR_NEG_Y, 100);
			}
			device.play(0.1f);
		}
		assertEquals(3, device.regions().size()); // the victory menu
		return device;
	}

	@Test
	public void victoryRaisesProgressAndContinuesRestartsExits() {
		Device device = destroyMotherships(playMissionThree(openCentredMission(start(2))));
		assertEquals(3, prefs.getInt("last_won_mission", -1));
		device.tap(700, 360).play(0.5f); // Continue
		assertEquals(4, Device.read(device.screen(), "missionIndex"));
		device.key(KeyEvent.KEYCODE_BACK).play(0.5f).tap(400, 200).play(0.5f); // mission 3 again
		destroyMotherships(playMissionThree(device)).tap(400, 360).play(0.5f); // Restart
		assertEquals(3, Device.read(device.screen(), "missionIndex"));
		destroyMotherships(playMissionThree(device)).tap(100, 360).play(0.5f); // Exit
		assertTrue(device.screen() instanceof MenuScreen);
		device.tap(700, 200).play(1).tap(400, 200).play(0.5f); // entry 4, now open
		assertEquals(4, Device.read(device.screen(), "missionIndex"));
	}

	/** The tank on the bank shells the walker through the game's damage path until it is lost. */
	private static Device shellTheWalker(Device device) {
		Vehicle2 walker = WorldRenderer.getInstance().getEnvironment().getTarget();
		Ship tank = ((ArmorVehicle) Device.read(Device.read(device.screen(), "mission"), "armor1")).getGun();
		Vec3 above = new Vec3();
		long end = System.nanoTime() + 10_000_000_000L;
		while (device.regions().size() != 2 && System.nanoTime() < end) {
			above.set(walker.getMount());
			above.setY(above.getY() + 10);
			WorldRenderer.getInstance().placeObject(tank, WeaponType.CANNON, above, Direction.DIR_NEG_Y, 20);
			device.play(0.5f);
		}
		assertEquals(2, device.regions().size()); // the defeat dialog
		return device;
	}

	@Test
	public void defeatWhenTheWalkerIsDestroyedOffersRestartAndExit() {
		Device device = shellTheWalker(playMissionOne(openCentredMission(start(0))));
		device.tap(580, 350).play(0.5f); // Restart
		assertEquals(1, Device.read(device.screen(), "missionIndex"));
		shellTheWalker(playMissionOne(device)).tap(220, 350); // Exit
		assertTrue(device.screen() instanceof MenuScreen);
	}
}
