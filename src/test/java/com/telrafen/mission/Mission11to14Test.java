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
import app.graphics.math.Vec3;
import app.scene.SceneRef;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.Vehicle2;
import ai.Controller;
import device.Device;
import device.ShadowVisibility;

/**
 * Missions 11 to 14 from the mission list: each loads through its briefing's Play, its unit answers
 * to the move pad and the keys, its fire button damages an enemy, losing leads to DefeatDialog,
 * and (after Restart) meeting the goal through weapon hits leads to VictoryMenu and its Continue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class Mission11to14Test {

	private Device device;

	@Test
	public void montparnasseWaves() {
		// the dropship lasers the helicopters and fighters of five waves; losing it loses the mission
		start(11, "tiger1");
		loseBy(() -> hit(null, WeaponType.MISSILE, player().getMount(), 1));
		winBy(() -> hit(player().getGun(), WeaponType.LASERGUN, new Vec3(0, 12, 0), 200), 60);
	}

	@Test
	public void montsourisWaves() {
		// the helicopter guns the walker waves and dropships; losing the three interdictors the
		// walkers hunt loses the mission
		start(12, "weapon2");
		loseBy(() -> {
			for (String s : new String[] {"int1", "int2", "int3"})
				hit(null, WeaponType.BEAM, spawned(s).getMount(), 2);
		});
		String[] enemies = {"w0", "w1", "w2", "w3", "w4", "w5", "w6", "hw1", "hw2",
				"d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9"};
		winBy(() -> {
			for (String s : enemies)
				hit(player().getGun(), WeaponType.GATLING, spawned(s).getMount(), 2);
		}, 30);
	}

	@Test
	public void sacrecoeurWaves() {
		// the raider beams the fighters and helicopters of five waves; losing the fort loses the
		// mission
		start(13, "tiger1");
		loseBy(() -> hit(null, WeaponType.MISSILE, ((Vehicle2) unit("mothership")).getMount(), 1));
		winBy(() -> hit(player().getGun(), WeaponType.BEAM, new Vec3(0, 12, 0), 200), 60);
	}

	@Test
	public void triompheWaves() {
		// the punisher guns the five waves marching on the Arc, each met at the avenue ends its
		// groups start from; losing the punisher loses the mission
		start(14, "w1Armor1");
		loseBy(() -> hit(null, WeaponType.BUBBLE, player().getMount(), 1));
		String[] starts = {"w1_mil1", "w1_mil2", "w1_tank1", "w1_armor1", "w2_armor1", "w2_armor2",
				"w2_armor3", "w3_armor2", "w3_tank2", "w4_mil1", "w4_mil2", "w4_tank1", "w4_tank2",
				"w4_tank3", "w5_mil1", "w5_mil2", "w5_tank1", "w5_tank2", "w5_armor1", "w5_armor2", "w5_armor3"};
		winBy(() -> {
			for (String s : starts)
				hit(player().getGun(), WeaponType.GATLING, ((SceneRef) world().getStructure(s)).getTransform(), 4);
		}, 70);
	}

	// ---------------------------------------------------------------- steps

	/**
	 * Opens mission i from the catalog and plays it from its briefing; the fire button damages the
	 * named enemy of the level, and the unit drives back under the pad and under the keys.
	 */
	private void start(int i, String enemy) {
		device = Device.start();
		Renderer.getInstance().setScene(new MissionCatalog().getIcon(i));
		play();
		fireAt(enemy);
		Vec3 at = new Vec3(player().getMount());
		device.touch(MotionEvent.ACTION_DOWN, 104, 376).touch(MotionEvent.ACTION_MOVE, 104, 432).play(1)
				.touch(MotionEvent.ACTION_UP, 104, 432).frames(2);
		assertTrue("pad moves the unit", at.distanceSquaredTo(player().getMount()) > 1);
		at.set(player().getMount());
		hold(KeyEvent.KEYCODE_S, 1);
		assertTrue("key moves the unit", at.distanceSquaredTo(player().getMount()) > 1);
	}

	/** Skips the briefing to its last step and presses Play. */
	private void play() {
		device.skipBriefing();
		device.tapRegion(1);
		device.until(MissionScreen.class, 1);
		assertTrue(device.screen() instanceof MissionScreen);
		for (long end = System.nanoTime() + 5_000_000_000L; device.regions().size() != 5 && System.nanoTime() < end;)
			device.frames(1); // loaded: pause, pad, fire and the two action buttons take touches
	}

	/** Holds the fire button until the named enemy of the level is damaged. */
	private void fireAt(String enemy) {
		Vehicle2 target = (Vehicle2) unit(enemy);
		device.touch(MotionEvent.ACTION_DOWN, 716, 396);
		long end = System.nanoTime() + 15_000_000_000L;
		while (target.getMinRange() + target.getMaxRange() >= 200 && !target.isSelected() && System.nanoTime() < end)
			device.frames(1);
		device.touch(MotionEvent.ACTION_UP, 716, 396).frames(2);
		assertTrue("fire damages " + enemy, target.getMinRange() + target.getMaxRange() < 200 || target.isSelected());
	}

	/** Applies hits until DefeatDialog shows, then restarts the mission from it. */
	private void loseBy(Runnable hits) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (device.regions().size() != 2 && System.nanoTime() < end) {
			hits.run();
			device.frames(1);
		}
		assertEquals("DefeatDialog: Restart, Exit", 2, device.regions().size());
		device.tapRegion(0);
		assertTrue(device.screen() instanceof BriefingScreen);
		play();
	}

	/** Applies hits until VictoryMenu shows, then continues to the next mission's briefing. */
	private void winBy(Runnable hits, int seconds) {
		int mission = missionIndex();
		long end = System.nanoTime() + seconds * 1_000_000_000L;
		while (device.regions().size() != 3 && System.nanoTime() < end) {
			hits.run();
			device.frames(1);
		}
		assertEquals("VictoryMenu: Continue, Restart, Exit", 3, device.regions().size());
		assertTrue(GameSettings.lastWonMission >= mission);
		device.tapRegion(0);
		assertEquals(mission + 1, Device.read(device.screen(), "missionIndex"));
	}

	// ---------------------------------------------------------------- helpers

	/** A weapon hit through the world's damage path: every unit in range takes the weapon's damage. */
	private void hit(app.engine.Ship source, WeaponType weapon, Vec3 at, float range) {
		world().collideStep(source, weapon, at, range);
	}

	private void hold(int key, float seconds) {
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		device.play(seconds);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		device.frames(2);
	}

	private static WorldRenderer world() {
		return WorldRenderer.getInstance();
	}

	private static Vehicle2 player() {
		return world().getEnvironment().getTarget();
	}

	private static Vehicle2 spawned(String label) {
		Object s = world().getStructure(label);
		return s instanceof UnitSpawner ? ((UnitSpawner) s).getUnit() : ((UnitSpawner2) s).getUnit();
	}

	/** A unit the running level holds under the given field name (spawners and controllers give theirs). */
	private Object unit(String field) {
		Object v = Device.read(Device.read(device.screen(), "mission"), field);
		if (v instanceof UnitSpawner)
			return ((UnitSpawner) v).getUnit();
		if (v instanceof UnitSpawner2)
			return ((UnitSpawner2) v).getUnit();
		return v instanceof Controller ? ((Controller) v).getOwner() : v;
	}

	private int missionIndex() {
		return (Integer) Device.read(device.screen(), "missionIndex");
	}
}
