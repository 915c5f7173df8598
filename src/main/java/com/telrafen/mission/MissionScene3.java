/*
 * Builds and runs a mission step in which the player drives an ArmorVehicle while three escort
 * spawners chase hostile units. onSizeChanged does all the setup: it loads the world and map, sets
 * collision and damage rules, places the player, caches the three escorts and 35 hostile spawners,
 * and starts traffic vehicles. It must run before onStart or onFrameTimed, since until then most
 * fields are null. Each timed frame re-picks the escorts' leader and the hostiles' shared target,
 * then advances weapons, input, world and effects and draws. Running out of either group sets
 * finished or targetsLost.
 */
package com.telrafen.mission;

import ai.AttackBehavior;
import ai.BulletSystem;
import ai.CameraRig;
import ai.Chase;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionAction;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.OverlayRenderer;
import app.engine.SpeedModifier;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.engine.WeaponType;
import app.engine.WeightedTarget;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Renderer;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.scene.Placement;
import app.scene.PathSource;
import app.scene.SceneRef;
import app.units.ArmorVehicle;
import app.units.HeavyWalkerUnit;
import app.units.PedestrianAssets;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.Vehicle;
import app.units.Vehicle2;

import javax.microedition.khronos.opengles.GL11;

/***
 * Mission with steerable tank.
 *
 */

public final class MissionScene3 implements MissionStep {

	/*
	 * Camera controller
	 */
	
	private CameraRig camera;
	/**
	 * Taken from the camera rig in onSizeChanged; applied once as the projection and passed each
	 * frame to world.update, the overlay and the effects.
	 */
	private Camera viewMatrix;
	
	/*
	 * Terrain and renderer
	 */
	
	WorldRenderer world;
	private EffectManager effects;
	
	private OverlayRenderer overlayRenderer;
	
	/*
	 * Touchscreen manager
	 */
	
	private TouchControls hud;
	
	/*
	 * Scene renderer
	 */
	
	private BulletSystem renderQueue;
	
	// the assets before enemies in order of priority

	private UnitSpawner2 tankOne, tankTwo, tankThree;

	/**
	 * Created with the scene so it already exists when onSizeChanged hands it to the
	 * WorldRenderer.
	 */
	private CollisionRegistry registry = new CollisionRegistry();

	/**
	 * Replaced in onSizeChanged by a matrix built from the "light" placement's X and Z, then
	 * passed to the overlay every frame.
	 */
	Matrix4 lightVector = new Matrix4();
	
	/**
	 * Set only in onFrameTimed, once no hostile unit is left unselected; nothing clears it again.
	 */
	private boolean finished = false;
	private boolean targetsLost = false;
	
	/**
	 * All 35 slots are filled in onSizeChanged, and onFrameTimed walks every slot, so a null slot
	 * would throw; array order is also the order in which the escorts pick a leader.
	 */
	private UnitSpawner[] units = new UnitSpawner[35];

	// Heavy walkers get their attack cooldown reset when loaded.
	private UnitSpawner loadUnit(String position) {
		// The named structure must be a UnitSpawner, and for a heavy walker its controller must be
		// an AttackBehavior, or the casts throw.
		UnitSpawner spawner = (UnitSpawner) world.getStructure(position);
		
		if (spawner.getUnit() instanceof HeavyWalkerUnit) {
			((AttackBehavior) spawner.getController()).resetCooldown();
		}
		
		return spawner;
	}
	
	public MissionScene3() {}

	@Override
	public final boolean isFinished() {
		return finished;
	}
	
	@Override
	public final void onSizeChanged(GL11 g, int w, int h) {
		
		GlSetup.setupState(g, w, h);
		BoundingBox map = new BoundingBox("maps/tuileries/bv");

		world = new WorldRenderer(registry, map, false, false, false, false);
		effects = EffectManager.getInstance();

		PedestrianAssets.load();
		
		camera = new CameraRig();
		// The rig is handed to the world before the BulletSystem is built from both.
		world.setEnvironment(camera);
		effects.load();
		
		/*
		 * Units.
		 */
		
		renderQueue = new BulletSystem(world, camera);
			
		viewMatrix = camera.getCamera();

		// The camera is drawn into the projection matrix, then the mode returns to modelview so
		// later transforms do not change the projection.
		g.glMatrixMode(GL11.GL_PROJECTION);
		viewMatrix.draw(g);
		g.glMatrixMode(GL11.GL_MODELVIEW);
		
		/*
		 * Map.
		 */
		world.loadMap(g, "maps/tuileries", "map");
		world.loadMap(g, "maps/tuileries", "mission");
		
		world.loadZone("maps/tuileries");

		/*
		 * GUI.
		 */
		
		Placement lightSource = (Placement) world.getStructure("light");		
		// Only the placement's X and Z feed the light matrix.
		lightVector = new Matrix4(lightSource.getX(), lightSource.getZ());

		overlayRenderer = new MothershipRenderer(this);
		hud = new TouchControls(g, w, h, false);

		/*
		 * Collision rules.
		 */

		world.getHeightProbe().setEntry(UnitKind.TANK, UnitKind.ARMOR, new WeightedTarget(CollisionAction.BLOCKED, 0.0f));
		
		// Damage rules are keyed by weapon and unit type, for example a missile gets 10.0 against
		// ARMOR, 100.0 against WALKER and 50.0 against HEAVYWALKER.
		world.getSpawner().setDamage(WeaponType.CANNON, UnitType.ARMOR, new SpeedModifier(2.0f));
		world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.ARMOR, new SpeedModifier(5.0f));
		world.getSpawner().setDamage(WeaponType.EXPLOSION, UnitType.ARMOR, new SpeedModifier(2.0f));
		world.getSpawner().setDamage(WeaponType.BEAM, UnitType.ARMOR, new DifficultyScaler(0.5f));
		world.getSpawner().setDamage(WeaponType.GATLINGBEAM, UnitType.ARMOR, new DifficultyScaler(0.2f));
		world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.ARMOR, new SpeedModifier(10.0f));

		world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.TANK, new SpeedModifier(10.0f));
		world.getSpawner().setDamage(WeaponType.BEAM, UnitType.TANK, new DifficultyScaler(0.5f));
		world.getSpawner().setDamage(WeaponType.GATLINGBEAM, UnitType.TANK, new DifficultyScaler(0.5f));
		
		world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.WALKER, new SpeedModifier(100.0f));
		world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.HEAVYWALKER, new SpeedModifier(50.0f));

			
		Vehicle2 player = new ArmorVehicle(g, false, true, true);
			
		world.registerParts(player);

		// The player's transform and speed both come from the same "player" structure.
		player.setTarget(((SceneRef) world.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef) world.getStructure("player")).getHeight());
		
		camera.setTarget(player);
		
		/*
		 * Preload units.
		 */
		
		tankOne = (UnitSpawner2) world.getStructure("tank1");
		// These must be UnitSpawner2 entries whose controllers are Chase, since onFrameTimed casts
		// them.
		tankTwo = (UnitSpawner2) world.getStructure("tank2");
		tankThree = (UnitSpawner2) world.getStructure("tank3");

		// Load order fixes the array index and so the leader priority; for example "hw3" sits
		// before "hw2".
		units[0] = loadUnit("w1");
		units[1] = loadUnit("w2");

		units[2] = loadUnit("f1");
		units[3] = loadUnit("f2");
		
		units[4] = loadUnit("w3");
		units[5] = loadUnit("w4");
		
		units[6] = loadUnit("f3");
		units[7] = loadUnit("f4");
		units[8] = loadUnit("f5");
		units[9] = loadUnit("f6");
		units[10] = loadUnit("f7");

		units[11] = loadUnit("hw1");
		units[12] = loadUnit("hw3");
		units[13] = loadUnit("hw2");
		units[14] = loadUnit("hw6");
		
		units[15] = loadUnit("f8");
		units[16] = loadUnit("f12");
		units[17] = loadUnit("f9");
		units[18] = loadUnit("f10");
		units[19] = loadUnit("f11");
		
		units[20] = loadUnit("w5");
		units[21] = loadUnit("w6");
		
		units[22] = loadUnit("f13");
		units[23] = loadUnit("f14");
		
		units[24] = loadUnit("hw4");
		units[25] = loadUnit("hw5");
	
		units[26] = loadUnit("f15");
		units[27] = loadUnit("f16");
		units[28] = loadUnit("f17");
		units[29] = loadUnit("f18");
		units[30] = loadUnit("f19");
		units[31] = loadUnit("f20");
		
		units[32] = loadUnit("hw7");
		units[33] = loadUnit("hw8");
		units[34] = loadUnit("hw9");
		
	
		// The three traffic paths are added before any vehicle is spawned.
		renderQueue.addSlot(((PathSource) world.getStructure("traffic2")).getPath());
		renderQueue.addSlot(((PathSource) world.getStructure("traffic3")).getPath());
		renderQueue.addSlot(((PathSource) world.getStructure("traffic4")).getPath());
		
		// Eight vehicles are always spawned; fast mode adds six more, so 14 in all, the first of
		// them with its third flag set.
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));

		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
		renderQueue.spawn(new Vehicle(false, false, false, false, true));
	
		
		if (GameSettings.fastMode) {
			renderQueue.spawn(new Vehicle(false, false, true, false, true));
			renderQueue.spawn(new Vehicle(false, false, false, false, true));
			renderQueue.spawn(new Vehicle(false, false, false, false, true));
			renderQueue.spawn(new Vehicle(false, false, false, false, true));
			
			renderQueue.spawn(new Vehicle(false, false, false, false, true));
			renderQueue.spawn(new Vehicle(false, false, false, false, true));
		}
		

		// Runs once, after all traffic is spawned.
		renderQueue.updateBullets();
	}

	@Override
	public final boolean isSuccessful() {
		// Success needs only one of the two: every escort tank selected, or the camera rig
		// reporting active.
		return targetsLost || camera.isActive();
	}

	@Override
	public final void onStart() {
		// The HUD is created in onSizeChanged, so that must have run first.
		TouchDispatcher.getInstance().clear();
		hud.reset();
	}

	@Override
	public final void onStop() {
		MusicPlayer.getInstance().play("music/military", "music/alien1");
	}
	
	@Override
	public final void onViewport(GL11 g, int w, int h) {}
	

	/**
	 * The escort tank that every hostile unit is currently told to attack.
	 */
	private Vehicle2 focusTarget = null;

	@Override
	public final void onFrame(GL11 g, float frameTime) {}

	@Override
	public final void onFrameTimed(GL11 g, float frameTime, long currentTime) {

		// A negative frame time skips the whole frame, so nothing is updated or drawn.
		if (frameTime < 0) {
			return;
		}
		
		// GL state is reset every frame from the renderer's current size.
		GlSetup.setupState(g, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(1.0f, 1.0f, 1.0f);

		// Switch target when destroyed.
		
		Chase chase1 = ((Chase) tankOne.getController());
		Chase chase2 = ((Chase) tankTwo.getController());
		Chase chase3 = ((Chase) tankThree.getController());
		boolean left = false;
		
		// Only the first escort's leader is checked, and all three get the same one. If units[0]
		// and units[1] are selected, units[2] leads; if all 35 are, finished is set and the search
		// runs again next frame.
		if (chase1.getLeader() == null) {
			for (UnitSpawner leftOne : units) {
				if (!leftOne.getUnit().isSelected()) {
					chase1.setLeader(leftOne.getUnit());
					chase2.setLeader(leftOne.getUnit());
					chase3.setLeader(leftOne.getUnit());
					left = true;
					break;
				}
			}
			
			if (!left) {
				finished = true;
			}
		}

		// Dispatch to all unit controllers.

		if (focusTarget != null && focusTarget.isSelected()) {
			focusTarget = null;
		}
		
		// Tanks are tried in order one, two, three. If all are selected, targetsLost is set and
		// every hostile gets a null target, and this repeats each frame because focusTarget stays
		// null.
		if (focusTarget == null) {
			if (!tankOne.getUnit().isSelected()) {
				focusTarget = tankOne.getUnit();
			} else if (!tankTwo.getUnit().isSelected()) {
				focusTarget = tankTwo.getUnit();
			} else if (!tankThree.getUnit().isSelected()) {
				focusTarget = tankThree.getUnit();
			} else {
				targetsLost = true;
			}

			for (UnitSpawner unit : units) {
				((AttackBehavior) unit.getController()).setTarget(focusTarget);
			}
		}
		
		// Process all weapons at once.
		
		renderQueue.updateWeapons(frameTime);

		// accelerometer
		camera.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		// touchscreen
		camera.steer(hud.getSteerX(), hud.getSteerY());
		// The HUD's three buttons drive firing, reverse and handbrake on the rig each frame.
		camera.setEnabled(hud.isFireHeld());
		camera.setReverse(hud.isAltHeld());
		camera.setHandbrake(hud.isThirdHeld());

		// The world is updated after this frame's input is applied.
		world.update(frameTime, viewMatrix);
		
		effects.update(frameTime);
		
		// draw overlay
		overlayRenderer.renderFrame(g, viewMatrix, lightVector);
		// Effects are drawn after the overlay and before the flat HUD, which is drawn last.
		effects.draw(g, viewMatrix);
		
		// draw flat GUI
		hud.draw(g, frameTime);
	}
}
