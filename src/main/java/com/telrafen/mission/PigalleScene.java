/*
 * Runs a mission on the pigalle map where the player drives a tank through traffic and the mission
 * completes once all seven beacons report selected. onSizeChanged builds everything: world, camera
 * rig, effects, map layers, light, renderer, HUD, damage modifiers, player, beacons and traffic.
 * It must run before onStart or onFrameTimed, because those use fields that are only assigned
 * there. Each valid frame checks the beacons, updates traffic, feeds tilt and HUD input into the
 * camera rig, advances world and effects, then draws world, effects and HUD in that order.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.ParticleRenderer;
import app.engine.PrecisionStepper;
import app.engine.SpeedModifier;
import app.engine.SpeedScaler;
import app.engine.UnitType;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Renderer;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.scene.PathSource;
import app.scene.Placement;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.Beacon;
import app.units.PedestrianAssets;
import app.units.TankEntity;
import app.units.UnitSpawner;
import app.units.Vehicle;
import ai.BulletSystem;
import ai.CameraRig;
import javax.microedition.khronos.opengles.GL11;

/**
 * Mission level on the pigalle map with beacons and traffic.
 */
public final class PigalleScene implements MissionStep {

	/* Graphical effects */
	private Camera camera;
	/**
	 * Shared EffectManager instance, loaded in onSizeChanged and then updated and drawn once per
	 * frame after the world.
	 */
	private EffectManager graphics;

	/* World setup */
	WorldRenderer map;
	/**
	 * Replaced in onSizeChanged from the "light" placement's X and Z, then passed to the entity
	 * renderer every frame.
	 */
	Matrix4 lightVector = new Matrix4();
	private CameraRig scene;

	/* Scene control */
	private boolean complete = false;
	/**
	 * Built from the map and camera rig; it holds the traffic paths and spawned vehicles and is
	 * advanced each frame.
	 */
	private BulletSystem trafficManager;

	/* Rendering */
	private ParticleRenderer entityRenderer;
	private TouchControls hud;

	/* Beacons in scene */
	private Beacon beacon1;
	/**
	 * All seven beacons must report selected in the same frame for the mission to complete.
	 */
	private Beacon beacon2;
	private Beacon beacon3;
	private Beacon beacon4;
	private Beacon beacon5;
	private Beacon beacon6;
	private Beacon beacon7;
	
	/**
	 * Passed to the WorldRenderer constructor when the map is created.
	 */
	private CollisionRegistry sceneState = new CollisionRegistry();

	@Override
	public final void onFrame(GL11 gl, float deltaTime) {
		// This method is empty
	}

	@Override
	public final void onFrameTimed(GL11 gl, float deltaTime, long delayMs) {
		// Check for invalid frame
		if (deltaTime < 0) {
			// A negative delta exits before any completion check, update or drawing, so nothing is
			// drawn that frame.
			return;
		}

		/* Set colour and projection */
		GlColor.setColor(0.5f, 0.5f, 0.6f);
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());

		// Check completion
		if (beacon1.isSelected() && beacon2.isSelected() && beacon3.isSelected()
				&& beacon4.isSelected() && beacon5.isSelected()
				&& beacon6.isSelected() && beacon7.isSelected()) {
			// The flag only ever goes from false to true, so once every beacon is selected the
			// mission stays finished.
			complete = true;
		}

		// Update system
		trafficManager.updateWeapons(deltaTime);

		// Update scene
		scene.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		// HUD steering, fire, alternate and third buttons feed the camera rig, alongside the tilt
		// input above.
		scene.steer(hud.getSteerX(), hud.getSteerY());
		scene.setEnabled(hud.isFireHeld());
		scene.setReverse(hud.isAltHeld());
		scene.setHandbrake(hud.isThirdHeld());

		// The world and effects advance before rendering, so the drawn frame shows this frame's
		// positions.
		map.update(deltaTime, camera);
		graphics.update(deltaTime);

		// Draw extensible content
		entityRenderer.renderFrame(gl, camera, lightVector);
		// Effects are drawn over the rendered world, and the HUD last so it sits on top.
		graphics.draw(gl, camera);

		// Draw fixed content
		hud.draw(gl, deltaTime);
	}

	@Override
	public final void onViewport(GL11 gl, int width, int height) {
		// This method is empty
	}

	@Override
	public final boolean isFinished() {
		// This reports completion only; isSuccessful is answered separately from the camera rig.
		return complete;
	}

	@Override
	public final void onSizeChanged(GL11 gl, int width, int height) {
		// Project initial ortho matrix
		GlSetup.setupState(gl, width, height);

		// Create map
		BoundingBox pm = new BoundingBox("maps/pigalle/bv");
		// Reads the collision data from the pigalle bounding volume.
		map = new WorldRenderer(sceneState, pm, true, true, false, false);
		graphics = EffectManager.getInstance();

		// Load models
		PedestrianAssets.load();

		// Setup camera
		scene = new CameraRig();
		// The camera rig is attached before the map layers are loaded.
		map.setEnvironment(scene);

		// Initialize effects
		graphics.load();

		// Load traffic
		trafficManager = new BulletSystem(map, scene);

		// Initialize camera
		camera = scene.getCamera();
		// The camera writes its projection into the projection matrix, then the mode returns to
		// modelview for the later loads and draws.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.draw(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Load map
		map.loadMap(gl, "maps/pigalle", "map");
		// The "map" and "mission" layers both come from the same map directory.
		map.loadMap(gl, "maps/pigalle", "mission");
		map.loadZone("maps/pigalle");

		// Initialize light
		Placement l = (Placement) map.getStructure("light");
		// Only the light's X and Z are used to build the matrix.
		lightVector = new Matrix4(l.getX(), l.getZ());

		// Create renderer
		entityRenderer = new AirLayer(this);

		// Load HUD textures
		hud = new TouchControls(gl, width, height, false);

		// Register speed modifiers
		map.getSpawner().setDamage(WeaponType.CANNON, UnitType.BEACON,
				new SpeedModifier(40.0f));
		// The cannon, gatling and water rules each pair one weapon with one unit type, so damage
		// from any other pair is left unregistered here.
		map.getSpawner().setDamage(WeaponType.CANNON, UnitType.WALKER,
				new SpeedModifier(120.0f));
		map.getSpawner().setDamage(WeaponType.GATLING, UnitType.BEACON,
				new SpeedScaler(2.0f));
		map.getSpawner().setDamage(WeaponType.GATLING, UnitType.WALKER,
				new SpeedScaler(2.0f));
		// Water hitting a tank uses a PrecisionStepper instead of a constant modifier.
		map.getSpawner().setDamage(WeaponType.WATER, UnitType.TANK, new PrecisionStepper());

		// Activate player vehicle
		TankEntity player = new TankEntity(false, true);
		// The player is registered with the map before it is placed and given to the camera rig.
		map.registerParts(player);

		// Place player vehicle
		player.setTarget(((SceneRef) map.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef) map.getStructure("player")).getHeight());
		// Starts the tank turned by -45 instead of the placement's default heading.
		player.steer(-45);
		scene.setTarget(player);

		// Activate beacons
		beacon1 = ((UnitSpawner) map.getStructure("beacon1")).getBeacon();
		// Each structure is cast to UnitSpawner, so a structure of another type throws
		// ClassCastException.
		beacon2 = ((UnitSpawner) map.getStructure("beacon2")).getBeacon();
		beacon3 = ((UnitSpawner) map.getStructure("beacon3")).getBeacon();
		beacon4 = ((UnitSpawner) map.getStructure("beacon4")).getBeacon();
		beacon5 = ((UnitSpawner) map.getStructure("beacon5")).getBeacon();
		beacon6 = ((UnitSpawner) map.getStructure("beacon6")).getBeacon();
		beacon7 = ((UnitSpawner) map.getStructure("beacon7")).getBeacon();

		// Adjust light
		beacon1.updateLight();
		// Each beacon's light is updated once at setup, not per frame.
		beacon2.updateLight();
		beacon3.updateLight();
		beacon4.updateLight();
		beacon5.updateLight();
		beacon6.updateLight();
		beacon7.updateLight();

		// Create vehicle traffic
		trafficManager.addSlot(((PathSource) map.getStructure("traffic1"))
				.getPath());
		// All five traffic paths are added as slots before any vehicle is spawned.
		trafficManager.addSlot(((PathSource) map.getStructure("traffic2"))
				.getPath());
		trafficManager.addSlot(((PathSource) map.getStructure("traffic3"))
				.getPath());
		trafficManager.addSlot(((PathSource) map.getStructure("traffic4"))
				.getPath());
		trafficManager.addSlot(((PathSource) map.getStructure("traffic5"))
				.getPath());

		// Eight vehicles always spawn; fast mode adds six more, for fourteen in all.
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));
		trafficManager.spawn(new Vehicle(false, false, false, false, true));

		if (GameSettings.fastMode) {
			trafficManager.spawn(new Vehicle(false, false, true, false, true));
			trafficManager.spawn(new Vehicle(false, false, false, false, true));
			trafficManager.spawn(new Vehicle(false, false, false, false, true));
			trafficManager.spawn(new Vehicle(false, false, false, false, true));
			trafficManager.spawn(new Vehicle(false, false, false, false, true));
			trafficManager.spawn(new Vehicle(true, false, false, false, true));
		}

		// Called once after all vehicles are spawned.
		trafficManager.updateBullets();
	}

	@Override
	public final boolean isSuccessful() {
		// Success depends only on whether the camera rig reports active.
		return scene.isActive();
	}

	@Override
	public final void onStart() {
		// Clear handlers
		TouchDispatcher.getInstance().clear();
		// Touch handlers are cleared before the HUD is reset; hud must already exist from
		// onSizeChanged.
		hud.reset();
	}

	@Override
	public final void onStop() {
		// Leaving the mission switches to the military track.
		MusicPlayer.getInstance().play("music/military", "music/alien1");
	}
}
