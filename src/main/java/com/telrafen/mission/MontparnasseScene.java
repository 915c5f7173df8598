/*
 * Runs one mission. onSizeChanged loads the map, chase camera, player dropship, ten other units,
 * damage rules and touch controls, so it must precede onStart and any frame. Each timed frame
 * advances a wave sequence, feeds tilt, pad and key input to the camera rig, updates and renders
 * the world, and draws the controls. The waves alternate firing and waiting phases until phase 10
 * sets finished. isSuccessful reports the rig's isActive. MontparnasseRightRenderer reads the
 * package-visible world and lightPosition.
 */
package com.telrafen.mission;

import ai.CameraRig;
import ai.ChaseCameraRig;
import ai.Controller;
import ai.FollowBehavior;
import ai.PursueBehavior;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.PlainRenderer;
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
import app.scene.Placement;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.Dropship;
import app.units.Neuron;
import app.units.PedestrianAssets;
import app.units.Rafale;
import app.units.TigerHelicopter;
import app.units.Vehicle2;
import javax.microedition.khronos.opengles.GL11;

public final class MontparnasseScene implements MissionStep {

	WorldRenderer world;
	private CameraRig camera;
	private Camera sceneNode;
	private TouchControls controls;
	private EffectManager loader;
	private PlainRenderer renderer;

	/**
	 * rafale1 to rafale3 and tiger1 to tiger4 are all TigerHelicopter units with FollowBehavior.
	 * rafale4 is a Rafale, and rafale5 and rafale6 are Neuron units, all three with
	 * PursueBehavior.
	 */
	private TigerHelicopter rafale1, 
	rafale2, rafale3, tiger1, tiger2, tiger3, tiger4;
	private Rafale rafale4;
	private Neuron rafale5, rafale6;

	private CollisionRegistry assets = new CollisionRegistry();
	/**
	 * Replaced in onSizeChanged by a matrix built from the "light" placement's X and Z.
	 */
	Matrix4 lightPosition = new Matrix4();

	private boolean finished = false;
	/**
	 * phase steps through the wave sequence from 0 to 10; delay holds the remaining wait before
	 * the next phase runs.
	 */
	private int phase = 0;
	private float delay = 0;

	/**
	 * Places a new Neuron at the named structure's transform and lets a PursueBehavior controller,
	 * added to the world as a dynamic, drive it toward the target. The cast throws
	 * ClassCastException if the structure is not a SceneRef.
	 */
	private Neuron createPlaneModel(Vehicle2 target, String name) {

		Neuron owner = new Neuron();
		this.world.registerParts(owner);
		owner.setTarget(((SceneRef) world.getStructure(name)).getTransform());

		Controller c = new PursueBehavior(target);
		c.setOwner(owner);
		world.addDynamic(c);
		owner.setStates(false, false, true, false, false);

		return owner;
	}

	private TigerHelicopter createSpriteModel(Vehicle2 target, String name) {

		TigerHelicopter owner = new TigerHelicopter();
		this.world.registerParts(owner);
		owner.setTarget(((SceneRef) world.getStructure(name)).getTransform());

		// Same steps as createPlaneModel, but with a TigerHelicopter driven by a FollowBehavior
		// whose second argument is null.
		Controller c = new FollowBehavior(target, null);
		c.setOwner(owner);
		world.addDynamic(c);
		owner.setStates(false, false, true, false, false);

		return owner;
	}

	/**
	 * Moves all ten units back to their named start transforms; it runs before each wave after the
	 * first and once at the end of onSizeChanged.
	 */
	private void placeUnits() {
		this.rafale1.setTarget(((SceneRef) world.getStructure("rafale1")).getTransform());
		this.rafale2.setTarget(((SceneRef) world.getStructure("rafale2")).getTransform());
		this.rafale3.setTarget(((SceneRef) world.getStructure("rafale3")).getTransform());
		this.rafale4.setTarget(((SceneRef) world.getStructure("rafale4")).getTransform());
		this.rafale5.setTarget(((SceneRef) world.getStructure("rafale5")).getTransform());
		this.rafale6.setTarget(((SceneRef) world.getStructure("rafale6")).getTransform());
		this.tiger1.setTarget(((SceneRef) world.getStructure("tiger1")).getTransform());
		this.tiger2.setTarget(((SceneRef) world.getStructure("tiger2")).getTransform());
		this.tiger3.setTarget(((SceneRef) world.getStructure("tiger3")).getTransform());
		this.tiger4.setTarget(((SceneRef) world.getStructure("tiger4")).getTransform());
	}

	@Override
	public void onFrame(GL11 gl, float x) {
	}

	@Override
	public void onFrameTimed(GL11 gl, float x, long t) {

		if (x < 0) {
			return;
		}

		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());

		// reset draw color
		GlColor.setColor(1, 1, 1);

		// The frame that brings delay to zero or below still skips the switch. With delay = 5000
		// and frames of 20, the next phase runs on frame 251.
		if (delay > 0) {
			delay -= x;
		} else {
			switch (phase) {
			// Even phases fire a set of units and advance at once; phase 0 skips placeUnits since
			// onSizeChanged has just placed them. The five waves fire 4, 6, 7, 9 and all 10 units.
			case 0:
				tiger1.fire();
				tiger2.fire();
				rafale1.fire();
				rafale3.fire();
				phase++;
				break;
			case 1:
				// Odd phases wait until all ten units report isSelected, including units not fired
				// in this wave. Then they advance and start a 5000 delay.
				if (tiger1.isSelected() && tiger2.isSelected() && tiger3.isSelected() && tiger4.isSelected()) {
					if (rafale1.isSelected() && rafale2.isSelected() && rafale3.isSelected() && rafale4.isSelected()) {
						if (rafale5.isSelected() && rafale6.isSelected()) {
							phase++;
							delay = 5000;
						}
					}
				}
				break;
			case 2:
				placeUnits();
				tiger1.fire();
				tiger2.fire();
				tiger3.fire();
				rafale1.fire();
				rafale2.fire();
				rafale4.fire();
				phase++;
				break;
			case 3:
				if (tiger1.isSelected() && tiger2.isSelected() && tiger3.isSelected() && tiger4.isSelected()) {
					if (rafale1.isSelected() && rafale2.isSelected() && rafale3.isSelected() && rafale4.isSelected()) {
						if (rafale5.isSelected() && rafale6.isSelected()) {
							phase++;
							delay = 5000;
						}
					}
				}
				break;
			case 4:
				placeUnits();
				tiger1.fire();
				tiger2.fire();
				tiger3.fire();
				rafale1.fire();
				rafale2.fire();
				rafale4.fire();
				rafale5.fire();
				phase++;
				break;
			case 5:
				if (tiger1.isSelected() && tiger2.isSelected() && tiger3.isSelected() && tiger4.isSelected()) {
					if (rafale1.isSelected() && rafale2.isSelected() && rafale3.isSelected() && rafale4.isSelected()) {
						if (rafale5.isSelected() && rafale6.isSelected()) {
							phase++;
							delay = 5000;
						}
					}
				}
				break;
			case 6:
				placeUnits();
				tiger1.fire();
				tiger2.fire();
				tiger3.fire();
				tiger4.fire();
				rafale1.fire();
				rafale2.fire();
				rafale3.fire();
				rafale5.fire();
				rafale6.fire();
				phase++;
				break;
			case 7:
				if (tiger1.isSelected() && tiger2.isSelected() && tiger3.isSelected() && tiger4.isSelected()) {
					if (rafale1.isSelected() && rafale2.isSelected() && rafale3.isSelected() && rafale4.isSelected()) {
						if (rafale5.isSelected() && rafale6.isSelected()) {
							phase++;
							delay = 5000;
						}
					}
				}
				break;
			case 8:
				placeUnits();
				tiger1.fire();
				tiger2.fire();
				tiger3.fire();
				tiger4.fire();
				rafale1.fire();
				rafale2.fire();
				rafale3.fire();
				rafale4.fire();
				rafale5.fire();
				rafale6.fire();
				phase++;
				break;
			case 9:
				if (tiger1.isSelected() && tiger2.isSelected() && tiger3.isSelected() && tiger4.isSelected()) {
					if (rafale1.isSelected() && rafale2.isSelected() && rafale3.isSelected() && rafale4.isSelected()) {
						if (rafale5.isSelected() && rafale6.isSelected()) {
							phase++;
							delay = 5000;
						}
					}
				}
				break;
			case 10:
				// Phase 10 never advances, so finished stays true on every later frame.
				finished = true;
				break;
			}
		}

		// apply inputs
		camera.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		// Touch and keys are combined in TouchControls: fire button or confirm key enables, alt
		// button 1 or fire key reverses, alt button 2 or boost key applies the handbrake.
		camera.steer(controls.getSteerX(), controls.getSteerY());

		camera.setEnabled(controls.isFireHeld());
		camera.setReverse(controls.isAltHeld());
		camera.setHandbrake(controls.isThirdHeld());

		// update logic
		world.update(x, sceneNode);
		loader.update(x);

		// render 3D scene.
		renderer.renderFrame(gl, sceneNode, lightPosition);
		loader.draw(gl, sceneNode);

		// render touch controls
		controls.draw(gl, x);
	}

	@Override
	public void onViewport(GL11 gl, int w, int h) {
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void onSizeChanged(GL11 gl, int w, int h) {

		GlSetup.setupState(gl, w, h);

		BoundingBox bv = new BoundingBox("maps/montparnasse/bv");
		world = new WorldRenderer(assets, bv, false, false, true, false);

		loader = EffectManager.getInstance();

		PedestrianAssets.load();

		// camera rig
		camera = new ChaseCameraRig();
		// TouchControls reads its player source from WorldRenderer.getInstance().getEnvironment()
		// when built, which is why it is created after setEnvironment.
		world.setEnvironment(camera);

		loader.load();

		sceneNode = camera.getCamera();

		// Loads the camera into the projection matrix, then returns to modelview for world
		// drawing.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		sceneNode.draw(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Every getStructure lookup below, for the light, player and units, comes after these map,
		// mission and zone loads.
		this.world.loadMap(gl, "maps/montparnasse", "map");
		this.world.loadMap(gl, "maps/montparnasse", "mission");
		this.world.loadZone("maps/montparnasse");

		Placement p = (Placement) world.getStructure("light");
		lightPosition = new Matrix4(p.getX(), p.getZ());

		renderer = new MontparnasseRightRenderer(this);

		controls = new TouchControls(gl, w, h, true);

		// load player.
		this.world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.DROPSHIP, new SpeedModifier(4.0f));
		this.world.getSpawner().setDamage(WeaponType.GATLING, UnitType.DROPSHIP, new SpeedScaler(.075f));
		this.world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.DROPSHIP, new SpeedModifier(5.0f));
		this.world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.RAFALE, new SpeedScaler(20.0f));
		this.world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.TIGER, new SpeedScaler(20.0f));
		this.world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.NEURON, new SpeedScaler(40.0f));
		Dropship player = new Dropship(false, true);
		world.registerParts(player);
		// The camera rig follows the player, and TouchControls reads the same rig's target for its
		// HUD.
		camera.setTarget(player);

		player.setTarget(((SceneRef) world.getStructure("player")).getTransform());
		// The player's speed comes from the height stored on its "player" structure.
		player.setSpeed(((SceneRef) world.getStructure("player")).getHeight());

		rafale1 = createSpriteModel(player, "rafale1");
		rafale2 = createSpriteModel(player, "rafale2");
		rafale3 = createSpriteModel(player, "rafale3");

		// rafale4 repeats createPlaneModel's steps inline, but with the Rafale class.
		Rafale r4 = new Rafale(false, true);
		this.world.registerParts(r4);
		r4.setTarget(((SceneRef) world.getStructure("rafale4")).getTransform());

		Controller c = new PursueBehavior(player);
		c.setOwner(r4);
		world.addDynamic(c);
		r4.setStates(false, false, true, false, false);
		this.rafale4 = r4;

		rafale5 = createPlaneModel(player, "rafale5");
		rafale6 = createPlaneModel(player, "rafale6");
		tiger1 = createSpriteModel(player, "tiger1");
		tiger2 = createSpriteModel(player, "tiger2");
		tiger3 = createSpriteModel(player, "tiger3");
		tiger4 = createSpriteModel(player, "tiger4");

		this.placeUnits();
	}

	@Override
	public boolean isSuccessful() {
		// MissionScreen treats a true result here as a loss.
		return camera.isActive();
	}

	/**
	 * controls.reset clears the dispatcher again and then re-registers the pad and action buttons.
	 */
	@Override
	public void onStart() {
		// clear touch screen listeners
		TouchDispatcher.getInstance().clear();

		// force release of all touch zones.
		controls.reset();
	}

	@Override
	public void onStop() {
		// Starts the music track named by the two paths when the mission stops.
		MusicPlayer.getInstance().play("music/resistance", "music/alien1");
	}
}
