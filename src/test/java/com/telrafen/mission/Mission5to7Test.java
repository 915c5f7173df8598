package com.telrafen.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.engine.Ship;
import app.engine.UnitStatus;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Renderer;
import app.units.UnitSpawner;
import app.units.Vehicle2;
import device.Device;
import device.ShadowVisibility;

/**
 * Missions 5 to 7 from the mission list: each loads from MissionCatalog.getIcon(i) through its
 * briefing's Play, moves under the keys, the move pad and the tilt, fires at the target straight
 * ahead, and reaches its outcome by the game's damage path: Cite and Elysee win by their goal and,
 * restarted from the victory menu, lose the player's unit; Notre-Dame loses the escorted
 * transport (its goal, the transport's whole round of landings, takes about 80 s of play).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class Mission5to7Test {

	private static final int PAD = 0, FIRE = 1, MISSILES = 2; // touch regions in the mission

	private Device device;

	@Test
	public void citeBeaconsShieldsAndTrafficGroups() {
		open(5);
		drive();
		fireAt(FIRE, beacon("beacon7"));
		fireAt(MISSILES, beacon("beacon7"));
		tiltTurns();
		for (int i = 1; i <= 8; i++)
			destroy(player().getGun(), WeaponType.ROCKET, unit("t" + i));
		assertWon(5);
		restartAndLose(() -> unit("t1").getGun(), WeaponType.CANNON);
	}

	@Test
	public void notreDameEscortLostWhenTheTransportFalls() {
		open(6);
		assertNotNull("the raiders' beams hurt the transport",
				WorldRenderer.getInstance().getSpawner().getDamage(WeaponType.BEAM, level("transport").getGun()));
		fireAt(FIRE, level("dropship2").getGun());
		drive();
		tiltTurns();
		// the dropships' lasers bring the escorted transport down
		destroy(level("dropship1").getGun(), WeaponType.LASERGUN, level("transport"));
		await(2); // DefeatDialog: restart, exit
	}

	@Test
	public void elyseeFiveBeaconsLitByTheirUnits() {
		open(7);
		drive();
		fireAt(FIRE, unit("punisher1").getGun());
		tiltTurns();
		for (String label : new String[] {"punisher1", "punisher2", "punisher3", "punisher4", "punisher5", "m1", "m2", "m3", "m4"})
			destroy(player().getGun(), WeaponType.BUBBLE, unit(label));
		assertWon(7);
		restartAndLose(() -> unit("punisher1").getGun(), WeaponType.ROCKET);
	}

	/** A unit field of the running level. */
	private Vehicle2 level(String name) {
		try {
			Field mission = MissionScreen.class.getDeclaredField("mission");
			mission.setAccessible(true);
			Object step = mission.get(device.screen());
			Field field = step.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (Vehicle2) field.get(step);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private Vehicle2 player() {
		return WorldRenderer.getInstance().getEnvironment().getTarget();
	}

	private static Vehicle2 unit(String label) {
		return ((UnitSpawner) WorldRenderer.getInstance().getStructure(label)).getUnit();
	}

	private static Ship beacon(String label) {
		return ((UnitSpawner) WorldRenderer.getInstance().getStructure(label)).getBeacon().getGun();
	}

	private static float strength(Ship ship) {
		return ((UnitStatus) ship).getHealth() + ((UnitStatus) ship).getArmor();
	}

	/** Opens mission i as the mission list does, skips its briefing and presses Play. */
	private void open(int i) {
		device = Device.start();
		Renderer.getInstance().setScene(new MissionCatalog().getIcon(i));
		briefingToPlay();
	}

	private void briefingToPlay() {
		device.skipBriefing();
		device.tapRegion(1);
		device.until(MissionScreen.class, 1).frames(10);
		assertTrue(device.screen() instanceof MissionScreen);
		assertEquals(5, device.regions().size()); // pad, fire, two actions, pause
		device.play(0.5f);
	}

	/** Holds W, then pushes the move pad forward: each moves the player's unit ahead (to -z). */
	private void drive() {
		float z = player().getMount().getZ();
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		device.play(1);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
		assertTrue("keys move", player().getMount().getZ() < z - 0.5f);
		z = player().getMount().getZ();
		String[] pad = device.regions().get(PAD).split(" ");
		float x = (Float.parseFloat(pad[0]) + Float.parseFloat(pad[1])) / 2;
		float y = (Float.parseFloat(pad[2]) + Float.parseFloat(pad[3])) / 2;
		device.touch(MotionEvent.ACTION_DOWN, x, y).frames(1).touch(MotionEvent.ACTION_MOVE, x, y - 80).play(1)
				.touch(MotionEvent.ACTION_UP, x, y - 80).play(0.3f);
		assertTrue("pad moves", player().getMount().getZ() < z - 0.5f);
	}

	/** In controls mode 0 (the default) tilting the device turns the player's unit. */
	private void tiltTurns() {
		assertEquals(0, GameSettings.controlsMode);
		float heading = player().getTurretPitch();
		device.tilt(0, 5, 8).play(0.5f).tilt(0, 0, 9.8f);
		assertTrue("tilt turns", Math.abs(player().getTurretPitch() - heading) > 10);
	}

	/** Holds the fire or an action button: its weapon damages the target ahead. */
	private void fireAt(int button, Ship target) {
		float before = strength(target);
		String[] fire = device.regions().get(button).split(" ");
		float x = (Float.parseFloat(fire[0]) + Float.parseFloat(fire[1])) / 2;
		float y = (Float.parseFloat(fire[2]) + Float.parseFloat(fire[3])) / 2;
		device.touch(MotionEvent.ACTION_DOWN, x, y).play(1.5f).touch(MotionEvent.ACTION_UP, x, y).frames(1);
		assertTrue("fire damages", strength(target) < before);
	}

	/** Hits the unit where it stands with the given weapon, as a missile impact does, until it is destroyed. */
	private void destroy(Ship source, WeaponType weapon, Vehicle2 unit) {
		for (int i = 0; i < 600 && !unit.isSelected(); i++) {
			WorldRenderer.getInstance().trySteer(source, weapon, unit.getMount(), 0.9f);
			device.frames(1);
		}
		assertTrue("destroyed " + unit.getClass().getSimpleName() + " " + unit.getMount(), unit.isSelected());
	}

	private void assertWon(int mission) {
		await(3); // VictoryMenu: continue, restart, exit
		assertEquals(mission, GameSettings.lastWonMission);
	}

	/** Plays until the outcome's menu shows its buttons: a second, then the 3.3 s fade to black. */
	private void await(int regions) {
		long end = System.nanoTime() + 8000000000L;
		while (device.regions().size() != regions && System.nanoTime() < end)
			device.frames(1);
		assertEquals(regions, device.regions().size());
	}

	/** Restart from the victory menu, then the enemy's weapon destroys the player's unit: DefeatDialog. */
	private void restartAndLose(Supplier<Ship> enemy, WeaponType weapon) {
		device.tapRegion(1);
		assertTrue(device.screen() instanceof BriefingScreen);
		briefingToPlay();
		destroy(enemy.get(), weapon, player());
		await(2); // DefeatDialog: restart, exit
	}
}
