package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.KeyEvent;
import android.view.MotionEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.engine.Modifier;
import app.engine.Ship;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Renderer;
import app.graphics.math.Vec3;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.Vehicle2;
import device.Device;
import device.ShadowVisibility;

/**
 * Missions 8 to 10 from the mission list: each loads through its briefing's Play, its unit answers
 * to the move pad and the keys, its fire button damages an enemy, losing leads to DefeatDialog,
 * and (after Restart) meeting the goal through weapon hits leads to VictoryMenu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class Mission8to10Test {

	private Device device;

	@Test
	public void defenseMotherships() {
		// the neuron's bubbles bring the six motherships down; beams bring the neuron down
		start(8);
		fireAt(unit("mothership1"));
		loseBy(() -> hit(null, WeaponType.BEAM, player().getMount(), 1));
		winBy(() -> {
			for (int i = 1; i <= 6; i++)
				hit(player().getGun(), WeaponType.BUBBLE, ((Vehicle2) unit("mothership" + i)).getMount(), 2);
		});
	}

	@Test
	public void tuileriesTanks() {
		// the armor guns the aliens in the garden; the mission is lost with the three tanks
		start(9);
		UnitSpawner[] units = (UnitSpawner[]) Device.read(Device.read(device.screen(), "mission"), "units");
		assertTrue("hw6 is among the units the win waits for", Arrays.asList(units).contains(WorldRenderer.getInstance().getStructure("hw6")));
		fireAt(spawned("f1"));
		loseBy(() -> {
			for (String s : new String[] {"tank1", "tank2", "tank3"})
				hit(null, WeaponType.MISSILE, spawned(s).getMount(), 1);
		});
		winBy(() -> {
			for (UnitSpawner s : (UnitSpawner[]) Device.read(Device.read(device.screen(), "mission"), "units"))
				damage(WeaponType.MISSILE, s.getUnit().getGun());
		});
	}

	@Test
	public void chapelleUnits() {
		// the tank shells the aliens; the mission is lost with the four units it protects
		start(10);
		fireAt(spawned("f1"));
		loseBy(() -> {
			for (String s : new String[] {"tank1", "int1", "int2", "int3"})
				hit(null, WeaponType.MISSILE, spawned(s).getMount(), 1);
		});
		winBy(() -> {
			for (UnitSpawner s : (UnitSpawner[]) Device.read(Device.read(device.screen(), "mission"), "units"))
				damage(WeaponType.MISSILE, s.getUnit().getGun());
		});
	}

	// ---------------------------------------------------------------- steps

	/** Opens mission i from the catalog, plays it from its briefing and drives with pad and keys. */
	private void start(int i) {
		device = Device.start();
		Renderer.getInstance().setScene(new MissionCatalog().getIcon(i));
		play();
		Vec3 at = new Vec3(player().getMount());
		device.touch(MotionEvent.ACTION_DOWN, 104, 376).touch(MotionEvent.ACTION_MOVE, 104, 320).play(1)
				.touch(MotionEvent.ACTION_UP, 104, 320).frames(2);
		assertTrue("pad moves the unit", at.distanceSquaredTo(player().getMount()) > 0.25f);
		at.set(player().getMount());
		hold(KeyEvent.KEYCODE_W, 1);
		assertTrue("key moves the unit", at.distanceSquaredTo(player().getMount()) > 0.25f);
	}

	/** Skips the briefing to its last step and presses Play. */
	private void play() {
		device.skipBriefing();
		device.tapRegion(1);
		device.until(MissionScreen.class, 1);
		while (!(Boolean) Device.read(Renderer.getInstance(), "playing")) // through the loading bar
			device.frames(1);
		device.frames(5);
		assertTrue(device.screen() instanceof MissionScreen);
	}

	/** Holds the fire button until the enemy is damaged (life, or shield where it has one). */
	private void fireAt(Vehicle2 target) {
		float full = target.getMinRange() + target.getMaxRange();
		device.touch(MotionEvent.ACTION_DOWN, 716, 396);
		long end = System.nanoTime() + 10_000_000_000L;
		while (target.getMinRange() + target.getMaxRange() >= full && !target.isSelected() && System.nanoTime() < end)
			device.frames(1);
		device.touch(MotionEvent.ACTION_UP, 716, 396).frames(2);
		assertTrue("fire damages the enemy", target.getMinRange() + target.getMaxRange() < full || target.isSelected());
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

	/** Applies hits until VictoryMenu shows. */
	private void winBy(Runnable hits) {
		int mission = (Integer) Device.read(device.screen(), "missionIndex");
		long end = System.nanoTime() + 20_000_000_000L;
		while (device.regions().size() != 3 && System.nanoTime() < end) {
			hits.run();
			device.frames(1);
		}
		assertEquals("VictoryMenu: Continue, Restart, Exit", 3, device.regions().size());
		assertTrue(GameSettings.lastWonMission >= mission);
	}

	// ---------------------------------------------------------------- helpers

	/** A weapon hit through the world's damage path: every unit in range takes the weapon's damage. */
	private static void hit(Ship source, WeaponType weapon, Vec3 at, float range) {
		WorldRenderer.getInstance().collideStep(source, weapon, at, range);
	}

	/** A hit on one unit through the world's damage table, as a weapon's hit applies it. */
	private static void damage(WeaponType weapon, Ship target) {
		Modifier m = WorldRenderer.getInstance().getSpawner().getDamage(weapon, target);
		if (m != null)
			m.apply(target);
	}

	private void hold(int key, float seconds) {
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		device.play(seconds);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		device.frames(2);
	}

	private static Vehicle2 player() {
		return WorldRenderer.getInstance().getEnvironment().getTarget();
	}

	private static Vehicle2 spawned(String label) {
		Object s = WorldRenderer.getInstance().getStructure(label);
		return s instanceof UnitSpawner ? ((UnitSpawner) s).getUnit() : ((UnitSpawner2) s).getUnit();
	}

	/** A unit the running level holds under the given field name. */
	private Vehicle2 unit(String field) {
		return (Vehicle2) Device.read(Device.read(device.screen(), "mission"), field);
	}
}
