package com.telrafen.mission;

import ai.CameraRig;
import ai.ChaseCameraRig;
import ai.Controller;
import ai.FollowBehavior;
import ai.PatrolBehavior;
import ai.PursueBehavior;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.PlainRenderer;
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
import app.graphics.math.Vec3;
import app.scene.Placement;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.Dropship;
import app.units.PedestrianAssets;
import app.units.Raider;
import app.units.SuperfrelonUnit;
import app.units.TigerHelicopter;
import app.units.Vehicle2;
import javax.microedition.khronos.opengles.GL11;

/**
 * Scripted mission step. The transport lands at dst1 and returns to the origin, then visits dst2
 * and dst3 with a return to the origin after each, and finally departs for dst1. All fields are
 * built in onSizeChanged, which must run before any frame, onStart or isSuccessful call.
 */
public final class MissionScene2 implements MissionStep {
	
	/* Environment */
	private CameraRig scene;
	private Camera camera;
	WorldRenderer map;
	private TouchControls hud;
	private EffectManager effects;

	/* Engine scene */
	private PlainRenderer renderer;

	/* Units */
	private SuperfrelonUnit transport;
	private PatrolBehavior transportPath;

	private Dropship dropship1, dropship2;
	private Dropship rsp3Unit, rsp4Unit;
	private Raider rsp5Unit, rsp6Unit;

	private Vec3 rsp1Texture, rsp2Texture;
	private Vec3 rsp3Texture, rsp4Texture;
	private Vec3 rsp5Texture, rsp6Texture;
	
	/**
	 * Handed to the WorldRenderer built in onSizeChanged.
	 */
	private CollisionRegistry sceneState = new CollisionRegistry();

	/* Light position */
	Matrix4 lightPosition = new Matrix4();
	
	/* Scene control */
	private boolean finished = false;	
	/**
	 * Set when the transport is selected. It makes isSuccessful true but does not end the step,
	 * since isFinished reads only finished.
	 */
	private boolean skipRequested = false;
	private int step = 0;
	/**
	 * Delay before step 0 is first evaluated, counted down by deltaTime. Landing steps reset it to
	 * 5000 once the transport is grounded.
	 */
	private float stepTimer = 5000;

	/* Creates a dropship following the target */
	private Dropship createDropship(Vehicle2 target, String areaName) {
		// The named structure must be a SceneRef or the cast throws. The unit starts at that
		// transform, and a FollowBehavior owned by the unit keeps it following target. Unit and
		// controller are both added to the map so map.update drives them.
		Dropship newUnit = new Dropship(false, false);
		map.registerParts(newUnit);
		
		SceneRef areaDesc = (SceneRef)map.getStructure(areaName);
		newUnit.setTarget(areaDesc.getTransform());
		
		Controller control = new FollowBehavior(target, null);
		control.setOwner(newUnit);
		map.addDynamic(control);
		
		return newUnit;
	}
	
	/**
	 * Same as createDropship, but builds a Raider driven by a PursueBehavior toward target.
	 */
	private Raider createRspUnit(Vehicle2 target, String areaName) {
		Raider newUnit = new Raider();
		map.registerParts(newUnit);
		
		SceneRef areaDesc = (SceneRef)map.getStructure(areaName);
		newUnit.setTarget(areaDesc.getTransform());
		
		Controller control = new PursueBehavior(target);
		control.setOwner(newUnit);
		map.addDynamic(control);
		
		return newUnit;
	}

	@Override
	public final void onFrame(GL11 gl, float deltaTime) {
		// This method is empty
	}

	/**
	 * Runs one frame: selections, the step sequence, the scene update, then drawing. A negative
	 * deltaTime skips the whole frame, drawing included.
	 */
	@Override
	public final void onFrameTimed(GL11 gl, float deltaTime, long delayMillis) {
		// Check input
		if (deltaTime < 0) {
			return;
		}

		// Update projection
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(1, 1, 1);

		// Check skip
		if (transport.isSelected()) {
			skipRequested = true;
		} else {
			// Check firing of drop ships
			if (dropship1.isSelected()) {
				dropship1.setTarget(rsp1Texture);
				dropship1.fire();
			}
			if (dropship2.isSelected()) {
				dropship2.setTarget(rsp2Texture);
				dropship2.fire();
			}
			if (rsp3Unit.isSelected()) {
				rsp3Unit.setTarget(rsp3Texture);
				rsp3Unit.fire();
			}
			if (rsp4Unit.isSelected()) {
				rsp4Unit.setTarget(rsp4Texture);
				rsp4Unit.fire();
			}
			if (rsp5Unit.isSelected()) {
				rsp5Unit.setTarget(rsp5Texture);
				rsp5Unit.fire();
			}
			if (rsp6Unit.isSelected()) {
				rsp6Unit.setTarget(rsp6Texture);
				rsp6Unit.fire();
			}

			// Advance step timer
			if (stepTimer > 0) {
				stepTimer -= deltaTime;
			} else {
				// Process sequential step
				switch (step) {
				/* Initial landing */
				case 0:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						// Destinations use landing altitude 9.7 and the origin uses 0.5. It is set
						// on every frame after arrival until the transport is grounded.
						transport.setLandingAltitude(9.7f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 1;
					}
					break;

					/* Take off towards origin */
				case 1:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_org")).getTransform());
					transport.setTakingOff();

					// Move to next step
					step = 2;
					break;

					/* Land at origin */
				case 2:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						transport.setLandingAltitude(0.5f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 3;
					}
					break;

					/* Origin to second destination */
				case 3:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_dst2")).getTransform());
					transport.setTakingOff();

					// Fire RSP3 and RSP4
					rsp3Unit.fire();
					rsp4Unit.fire();

					// Move to next step
					step = 4;
					break;

					/* Land at second destination */
				case 4:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						transport.setLandingAltitude(9.7f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 5;
					}
					break;

					/* Second destination back to origin */
				case 5:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_org")).getTransform());
					transport.setTakingOff();

					// Move to next step
					step = 6;
					break;

					/* Land at origin */
				case 6:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						transport.setLandingAltitude(0.5f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 7;
					}
					break;

					/* Origin to third destination */
				case 7:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_dst3")).getTransform());
					transport.setTakingOff();

					// Move to next step
					step = 8;
					break;

					/* Land at third destination */
				case 8:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						transport.setLandingAltitude(9.7f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 9;
					}
					break;

					/* Third destination back to origin */
				case 9:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_org")).getTransform());
					transport.setTakingOff();

					// Move to next step
					step = 10;
					break;

					/* Land at origin */
				case 10:
					// Wait until approaching destination
					if (transportPath.hasArrived()) {
						transport.setLandingAltitude(0.5f);
					}

					// Forward to next step
					if (transport.isGrounded()) {
						stepTimer = 5000;
						step = 11;
					}
					break;

					/* Origin to first destination */
				case 11:
					// Define new destination
					transportPath.setDestination(((SceneRef) map
							.getStructure("transport1_dst1")).getTransform());
					transport.setTakingOff();

					// Move to next step
					step = 12;
					break;

					/* Mission end */
				case 12:
					// The timer is not reset after step 11, so this runs on the very next frame.
					// The step ends while the transport is still flying to dst1, and no landing
					// there is awaited.
					finished = true;
					break;
				}
			}
		}

		// Update scene
		scene.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		scene.steer(hud.getSteerX(), hud.getSteerY());
		scene.setEnabled(hud.isFireHeld());
		scene.setReverse(hud.isAltHeld());
		scene.setHandbrake(hud.isThirdHeld());

		// Updates run before rendering so the frame shows the new positions.
		map.update(deltaTime, camera);
		effects.update(deltaTime);

		// Draw extensible content
		renderer.renderFrame(gl, camera, lightPosition);
		effects.draw(gl, camera);

		// Draw fixed content
		hud.draw(gl, deltaTime);
	}

	@Override
	public final void onViewport(GL11 gl, int width, int height) {
		// This method is empty
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Builds the whole scene. A second call creates a new map and units but keeps step, stepTimer,
	 * finished and skipRequested as they were.
	 */
	@Override
	public final void onSizeChanged(GL11 gl, int width, int height) {
		// Project initial ortho matrix
		GlSetup.setupState(gl, width, height);

		// Create map
		BoundingBox pm = new BoundingBox("maps/notredame/bv");
		map = new WorldRenderer(sceneState, pm, false, false, true, false);
		effects = EffectManager.getInstance();

		// Initialize models
		PedestrianAssets.load();

		// Setup camera
		scene = new ChaseCameraRig();
		// Added to the map so map.update advances the rig along with the units.
		map.setEnvironment(scene);

		// Initialize effects
		effects.load();

		// Initialize camera
		camera = scene.getCamera();
		// The camera writes the projection matrix, then the mode returns to modelview for the
		// drawing that follows.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.draw(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Load map
		map.loadMap(gl, "maps/notredame", "map");
		map.loadMap(gl, "maps/notredame", "mission");
		map.loadZone("maps/notredame");

		// Initialize light
		Placement l = (Placement) map.getStructure("light");
		// Light matrix from the X and Z of the "light" placement.
		lightPosition = new Matrix4(l.getX(), l.getZ());

		// Create renderer
		renderer = new MissionRenderer(this);

		// Load HUD textures
		hud = new TouchControls(gl, width, height, true);

		// Add power modifiers
		map.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.SUPERFRELON,
				new SpeedScaler(1.0f));
		map.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.TIGER,
				new SpeedScaler(1.0f));
		map.getSpawner().setDamage(WeaponType.BEAM, UnitType.SUPERFRELON,
				new DifficultyScaler(1.0f));
		map.getSpawner().setDamage(WeaponType.BEAM, UnitType.TIGER,
				new DifficultyScaler(1.0f));
		map.getSpawner().setDamage(WeaponType.GATLING, UnitType.RAIDER,
				new SpeedScaler(20.0f));
		map.getSpawner().setDamage(WeaponType.GATLING, UnitType.DROPSHIP,
				new SpeedScaler(20.0f));
		map.getSpawner().setDamage(WeaponType.GATLING, UnitType.SUPERFRELON,
				new SpeedScaler(0.5f));

		// Activate player vehicle
		TigerHelicopter player = new TigerHelicopter();
		map.registerParts(player);
		// The camera rig follows the player.
		scene.setTarget(player);

		// Place player vehicle
		player.setTarget(((SceneRef) map.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef) map.getStructure("player")).getHeight());

		/* Create main transport */
		transport = new SuperfrelonUnit(false);
		map.registerParts(transport);

		// Place at landing zone
		transport.setTarget(((SceneRef) map.getStructure("transport1"))
				.getTransform());
		// Starts on the ground and lifts off at once toward dst1, the destination set just below.
		transport.setGrounded();
		transport.setTakingOff();

		// Define landing path
		transportPath = new PatrolBehavior();
		transportPath.setOwner(transport);
		map.addDynamic(transportPath);
		transportPath.setDestination(((SceneRef) map
				.getStructure("transport1_dst1")).getTransform());

		/* Create drop ships */
		dropship1 = createDropship(transport, "dropship1");
		dropship2 = createDropship(transport, "dropship2");

		// rsp3 and rsp4 are dropships that follow the transport like the first two, but are
		// created with all five states false.
		rsp3Unit = createDropship(transport, "rsp3");
		rsp4Unit = createDropship(transport, "rsp4");

		rsp3Unit.setStates(false, false, false, false, false);
		rsp4Unit.setStates(false, false, false, false, false);

		/* Create RSP areas */
		rsp1Texture = ((SceneRef) map.getStructure("rsp1")).getTransform();
		rsp2Texture = ((SceneRef) map.getStructure("rsp2")).getTransform();
		rsp3Texture = ((SceneRef) map.getStructure("rsp3")).getTransform();
		rsp4Texture = ((SceneRef) map.getStructure("rsp4")).getTransform();
		rsp5Texture = ((SceneRef) map.getStructure("rsp5")).getTransform();
		rsp6Texture = ((SceneRef) map.getStructure("rsp6")).getTransform();

		/* Create raiders pursuing the player */
		rsp5Unit = createRspUnit(player, "rsp5");
		rsp6Unit = createRspUnit(player, "rsp6");
	}

	@Override
	public final boolean isSuccessful() {
		// True after a skip, or while the camera rig reports active.
		return skipRequested || scene.isActive();
	}

	@Override
	public final void onStart() {
		// Drops touch handlers left by the previous scene before the HUD is reset.
		TouchDispatcher.getInstance().clear();
		hud.reset();
	}

	@Override
	public final void onStop() {
		MusicPlayer.getInstance().play("music/resistance", "music/alien1");
	}
}
