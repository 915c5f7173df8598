package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Renderer;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Vec3;
import app.units.UnitSpawner;
import device.Device;
import device.ShadowVisibility;

/**
 * Missions 1 to 4 played from the mission list entry through the briefing's Play: the player's unit
 * answers to the touch pad, the keys and the tilt, its weapons destroy the enemy, and the level's
 * own events lead to the victory menu (Continue, Restart, Exit) or the defeat dialog (Restart, Exit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class Mission1to4Test {

	private static final float PAD_X = 104, PAD_Y = 376, FIRE_X = 716, FIRE_Y = 396;

	private Device device;
	private int mission;

	@Test
	public void bordDeSeineTutorialLightsTheFiveBeacons() {
		load(1, 0);
		int cars = GameSettings.scoreCar1 + GameSettings.scoreCar2 + GameSettings.scoreCar3;
		app.units.Vehicle copCar = (app.units.Vehicle) Device.read(Device.read(device.screen(), "mission"), "copCar1");
		for (int i = 0; i < 600 && !copCar.isSelected(); i++) {
			WorldRenderer.getInstance().collideStep(null, WeaponType.MISSILE, copCar.getMount(), 1);
			device.frames(1);
		}
		assertEquals(cars + 1, GameSettings.scoreCar1 + GameSettings.scoreCar2 + GameSettings.scoreCar3); // counted once
		Vec3 start = new Vec3(player().getMount());
		touch(MotionEvent.ACTION_DOWN, PAD_X, PAD_Y).touch(MotionEvent.ACTION_MOVE, PAD_X, PAD_Y - 40).play(0.5f);
		touch(MotionEvent.ACTION_UP, PAD_X, PAD_Y - 40).frames(1);
		assertTrue(player().getMount().getZ() < start.getZ() - 0.3f); // walked north on the pad
		touch(MotionEvent.ACTION_DOWN, FIRE_X, FIRE_Y).play(1);
		touch(MotionEvent.ACTION_UP, FIRE_X, FIRE_Y).frames(1);
		assertTrue(((UnitSpawner) WorldRenderer.getInstance().getStructure("military1")).getUnit().isSelected());
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_W); // fire and walk on the keys
		assertEquals("victory", outcome(60));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_W);
		assertTrue(GameSettings.scorePedestrians > 0 && GameSettings.scoreCar1 > 0);
		assertEquals(device.recorder.count("glPushMatrix"), device.recorder.count("glPopMatrix")); // walkers pop what they push
	}

	@Test
	public void pigalleTankDestroysTheSevenBeacons() {
		load(2, 0);
		Vec3 start = new Vec3(player().getMount());
		touch(MotionEvent.ACTION_DOWN, PAD_X, PAD_Y).touch(MotionEvent.ACTION_MOVE, PAD_X, PAD_Y + 60).play(1);
		touch(MotionEvent.ACTION_UP, PAD_X, PAD_Y + 60).frames(1);
		assertTrue(player().getMount().distanceSquaredTo(start) > 0.25f); // backed away on the pad
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_W); // cannon, gatling, drive
		assertEquals("victory", outcome(80));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_W);
		device.tapRegion(1); // Restart, then enemy missiles wreck the tank
		briefingToPlay(0);
		for (int i = 0; i < 600 && !player().isSelected(); i++) {
			WorldRenderer.getInstance().collideStep(null, WeaponType.MISSILE, player().getMount(), 1);
			device.frames(1);
		}
		assertEquals("defeat", outcome(8)); // DefeatDialog: Restart, Exit
		device.tapRegion(0); // DefeatDialog: Restart
		assertTrue(device.screen() instanceof BriefingScreen);
	}

	@Test
	public void eiffelRafaleDestroysTheThreeMotherships() {
		load(3, 2); // easy
		float heading = player().getTurretPitch();
		device.tilt(7, -3, 7).play(1); // tilted: the jet turns
		assertTrue(Math.abs(player().getTurretPitch() - heading) > 10);
		touch(MotionEvent.ACTION_DOWN, FIRE_X, FIRE_Y).play(1);
		int alive = alive();
		touch(MotionEvent.ACTION_UP, FIRE_X, FIRE_Y).frames(1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J);
		assertEquals("victory", outcome(80));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J);
		assertTrue(alive() < alive);
	}

	@Test
	public void louvreWalkerStopsTheFirstPlatoonThenFalls() {
		load(4, 0);
		Vec3 start = new Vec3(player().getMount());
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
		device.play(0.5f);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W);
		assertTrue(player().getMount().getZ() < start.getZ() - 0.2f); // walked on the keys
		device.tilt(5, 0, 8.5f).play(1); // tilted back: the beam reaches further
		int alive = alive(); // the first platoon is on its way
		touch(MotionEvent.ACTION_DOWN, FIRE_X, FIRE_Y).play(6);
		touch(MotionEvent.ACTION_UP, FIRE_X, FIRE_Y).frames(1);
		assertTrue(alive() < alive);
		assertEquals("defeat", outcome(60)); // left alone, the walker falls to the next platoon's fire
	}

	/** Opens mission i from the list's entry, skips its briefing, picks the difficulty and presses Play. */
	private void load(int i, int difficultyTaps) {
		mission = i;
		device = Device.start();
		Renderer.getInstance().setScene(new MissionCatalog().getIcon(i));
		briefingToPlay(difficultyTaps);
	}

	private void briefingToPlay(int difficultyTaps) {
		device.skipBriefing();
		for (int k = 0; k < difficultyTaps; k++)
			device.tapRegion(0);
		device.tapRegion(1);
		assertTrue(device.screen() instanceof MissionScreen);
		device.tilt(7, 0, 7).play(0.5f); // held at 45 degrees: no tilt steering
	}

	private Device touch(int action, float x, float y) {
		return device.touch(action, x, y);
	}

	private void key(int action, int... codes) {
		for (int code : codes)
			device.activity.dispatchKeyEvent(new KeyEvent(action, code));
	}

	private app.units.Vehicle2 player() {
		return WorldRenderer.getInstance().getEnvironment().getTarget();
	}

	/** Units the radar shows: alive, other than the player's. */
	private int alive() {
		LinkedQueue units = WorldRenderer.getInstance().getOverlayTree();
		int n = 0;
		for (units.resetCursor(); units.hasNext();) {
			Vehicle unit = (Vehicle) units.next();
			if (unit != player() && unit.isAlive2())
				n++;
		}
		return n;
	}

	/** Plays until the victory menu (3 buttons) or the defeat dialog (2 buttons) shows. */
	private String outcome(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			device.frames(1);
			int n = device.regions().size();
			if (n == 3 && GameSettings.lastWonMission >= mission)
				return "victory";
			if (n == 2)
				return "defeat";
		}
		return "none after " + seconds + " s, regions " + device.regions();
	}
}
