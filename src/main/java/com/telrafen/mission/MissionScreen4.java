/*
 * Runs a defence mission on "maps/montsouris": the player flies a TigerHelicopter2, enemy units
 * come from named UnitSpawner2 entries started in waves, and dropships stay inactive until a wave
 * steps them. Each timed frame first points two groups of weapon spawners at live interceptor
 * units, then advances the wave state machine by at most one stage, then forwards input, updates
 * and draws. Every field used per frame, including both weapon arrays, is filled in onSizeChanged,
 * which must run first. finished is set after the last stage, and isSuccessful also accepts
 * allWavesSpawned.
 */
package com.telrafen.mission;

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
import app.engine.SpeedScaler;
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
import app.scene.SceneRef;
import app.units.HeavyWalkerUnit;
import app.units.PedestrianAssets;
import app.units.TigerHelicopter2;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.Vehicle2;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class MissionScreen4 implements MissionStep {
	
	WorldRenderer map = null;

	Matrix4 lightDirection = new Matrix4();
	
	private UnitSpawner2 weapon0;
	private UnitSpawner2 weapon1;
	private UnitSpawner2 weapon2;
	private UnitSpawner2 weapon3;
	private UnitSpawner2 weapon4;
	private UnitSpawner2 weapon5;
	private UnitSpawner2 weapon6;
	private UnitSpawner2 heavyWeapon1;
	private UnitSpawner2 heavyWeapon2;
	
	private UnitSpawner dropship1;
	private UnitSpawner dropship2;
	private UnitSpawner dropship3;
	private UnitSpawner dropship4;
	private UnitSpawner dropship5;
	private UnitSpawner dropship6;
	private UnitSpawner dropship7;
	private UnitSpawner dropship8;
	private UnitSpawner dropship9;

	private UnitSpawner interceptor1;
	private UnitSpawner interceptor2;
	private UnitSpawner interceptor3;

	private Camera camera;
	private CameraRig scene;
	private EffectManager effects;
	private CollisionRegistry assets = new CollisionRegistry();
	private OverlayRenderer overlay;
	private TouchControls viewport;

	private BulletSystem world;

	private boolean finished = false;
	/**
	 * Set true when a group needs a new target and all three interceptors report isSelected.
	 * Whenever it is set, isSuccessful returns true.
	 */
	private boolean allWavesSpawned = false;
	
	
	/**
	 * Targeting groups: main holds w1, w2, hw1, w5 and w0, and secondary holds hw2, w3, w4 and w6.
	 * Every entry's controller is cast to Chase.
	 */
	private UnitSpawner2[] mainWeapons = new UnitSpawner2[5];
	private UnitSpawner2[] secondaryWeapons = new UnitSpawner2[4];
	
	
	/**
	 * The interceptor each group currently follows. null means a new one is picked on this frame's
	 * targeting pass.
	 */
	private Vehicle2 groupOneTarget = null;
	private Vehicle2 groupTwoTarget = null;
	/**
	 * Index into the wave switch, from 0 to 6. It only goes up, by one per transition.
	 */
	private int waveStage = 0;

	/**
	 * Looks up a spawner by key, clears a heavy walker's hunter through its Chase controller, and
	 * sets all five unit states to false. The waves below bring spawners in with reset.
	 */
	private UnitSpawner2 loadWeapon(String p) {
		UnitSpawner2 loadedWeapon = (UnitSpawner2)this.map.getStructure(p);
		if(loadedWeapon.getUnit() instanceof HeavyWalkerUnit) {
			Chase c = (Chase)loadedWeapon.getController();
			c.resetHunter();
		}
		loadedWeapon.getUnit().setStates(false, false, false, false, false);
		return loadedWeapon;
	}

	@Override
	public void onFrame(GL11 gl, float f) {
	}
	
	@Override
	public void onFrameTimed(GL11 gl, float f, long currentTimeStamp) {
		
		// A negative frame time skips the whole frame.
		if (f < 0) {
			return;
		}

		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(1,1,1);

		// gérer le ciblage groupe 1
		if(this.groupOneTarget != null && this.groupOneTarget.isSelected()) groupOneTarget = null;
		// Group one searches interceptors in the order 1, 2, 3 and group two in the order 3, 2, 1,
		// so the groups chase different units while two or more remain; with only interceptor 2
		// left, both follow it. Leaders are reassigned only after a target is cleared, and if no
		// interceptor is live the leader becomes null.
		if(this.groupOneTarget == null) {
			// alimenter du prochain Vehicle2 encore vivant
			if(!this.interceptor1.getUnit().isSelected()) groupOneTarget = this.interceptor1.getUnit();
			else if(!this.interceptor2.getUnit().isSelected()) groupOneTarget = this.interceptor2.getUnit();
			else if(!this.interceptor3.getUnit().isSelected()) groupOneTarget = this.interceptor3.getUnit();
			else allWavesSpawned = true;
			// Every main weapon's Chase controller gets the same leader, which can be null.
			for(UnitSpawner2 m : mainWeapons) {
				Chase c = (Chase) m.getController();
				c.setLeader(this.groupOneTarget);
			}
		}

		// gérer le ciblage groupe 2
		if(this.groupTwoTarget != null && this.groupTwoTarget.isSelected()) groupTwoTarget = null;
		if(this.groupTwoTarget == null) {
			// alimenter du prochain Vehicle2 encore vivant
			if(!this.interceptor3.getUnit().isSelected()) groupTwoTarget = this.interceptor3.getUnit();
			else if(!this.interceptor2.getUnit().isSelected()) groupTwoTarget = this.interceptor2.getUnit();
			else if(!this.interceptor1.getUnit().isSelected()) groupTwoTarget = this.interceptor1.getUnit();
			else allWavesSpawned = true;

			// The secondary weapons follow group two's pick in the same way.
			for(UnitSpawner2 m : secondaryWeapons) {
				Chase c = (Chase) m.getController();
				c.setLeader(this.groupTwoTarget);
			}
		}
		
		// gestion des vagues : la suivante démarre quand la précédente est détruite
		switch(waveStage) {
			// Each case's test includes every spawner reset and every dropship stepped by the
			// transition before it. Case 0 waits on w0 and w2, which are started at the end of
			// onSizeChanged. The break after each case means at most one stage advances per frame.
			case 0:
				if(weapon0.isDestroyed() && weapon2.isDestroyed()) {
					this.weapon3.reset();
					this.weapon4.reset();
					this.weapon1.reset();
					waveStage++;
				}
			break;
			case 1:
				if(weapon3.isDestroyed() && weapon4.isDestroyed() && weapon1.isDestroyed()) {
					this.weapon2.reset();
					this.heavyWeapon1.reset();
					this.heavyWeapon2.reset();
					// activer le dropship
					this.dropship1.stepUnit();
					waveStage++;
				}
			break;
			case 2:
				// Weapon spawners are checked with isDestroyed, and dropship spawners with isDead.
				if(weapon2.isDestroyed() && heavyWeapon1.isDestroyed() && heavyWeapon2.isDestroyed() && dropship1.isDead()) {
					this.weapon1.reset();
					this.weapon5.reset();
					this.weapon3.reset();
					this.weapon4.reset();
					this.weapon6.reset();
					// activer les dropships
					this.dropship3.stepUnit();
					this.dropship4.stepUnit();
					waveStage++;
				}
			break;
			case 3:
				if(weapon1.isDestroyed() && weapon5.isDestroyed() && weapon3.isDestroyed() && weapon4.isDestroyed() && weapon6.isDestroyed() &&
					this.dropship3.isDead() && this.dropship4.isDead()) {
					this.weapon2.reset();
					this.heavyWeapon1.reset();
					this.heavyWeapon2.reset();
					// activer les dropships
					this.dropship5.stepUnit();
					this.dropship2.stepUnit();
					waveStage++;
				}
			break;
			case 4:
				if(weapon2.isDestroyed() && heavyWeapon1.isDestroyed() && weapon4.isDestroyed() && heavyWeapon2.isDestroyed() && this.dropship5.isDead() && this.dropship2.isDead()) {
					this.weapon1.reset();
					this.weapon5.reset();
					this.weapon3.reset();
					this.weapon4.reset();
					this.weapon6.reset();
					// activer les dropships
					this.dropship6.stepUnit();
					this.dropship7.stepUnit();
					waveStage++;
				}
			break;
			case 5:
				if(weapon1.isDestroyed() && weapon5.isDestroyed() && weapon3.isDestroyed() && weapon4.isDestroyed() && weapon6.isDestroyed() &&
					this.dropship6.isDead() && this.dropship7.isDead()) {
					this.weapon1.reset();
					this.weapon2.reset();
					this.heavyWeapon1.reset();
					this.weapon5.reset();
					this.heavyWeapon2.reset();
					this.weapon3.reset();
					this.weapon4.reset();
					this.weapon6.reset();
					// activer les dropships
					this.dropship8.stepUnit();
					this.dropship9.stepUnit();
					waveStage++;
				}
			break;
			case 6:
				if(weapon1.isDestroyed() && weapon2.isDestroyed() && heavyWeapon1.isDestroyed() && weapon5.isDestroyed() && heavyWeapon2.isDestroyed() &&
						weapon3.isDestroyed() && weapon4.isDestroyed() && weapon6.isDestroyed() && this.dropship8.isDead() && this.dropship9.isDead()) {
					// Stage 6 never increments, so this test runs on every later frame and
					// finished stays true.
					finished = true;
				}
			break;
		}
		
		// Same order as the city step: weapons, input into the rig, world and effects, then
		// drawing.
		this.world.updateWeapons(f);

		this.scene.applyInput(TiltSensor.getPitch(),TiltSensor.getRoll());
		this.scene.steer(viewport.getSteerX(),viewport.getSteerY());
		this.scene.setEnabled(viewport.isFireHeld());
		this.scene.setReverse(viewport.isAltHeld());
		this.scene.setHandbrake(viewport.isThirdHeld());
		this.map.update(f,this.camera);
		this.effects.update(f);
		this.overlay.renderFrame(gl,this.camera,this.lightDirection);
		this.effects.draw(gl,this.camera);
		this.viewport.draw(gl,f);
	}

	@Override
	public void onViewport(GL11 gl, int width, int height) {
	}

	@Override
	public boolean isFinished() {
		return this.finished;
	}

	@Override
	public void onSizeChanged(GL11 gl, int width, int height) {
		BoundingBox map = new BoundingBox("maps/montsouris/bv");
		// Each call rebuilds the mission world and replaces anything made by an earlier call.
		this.map = new WorldRenderer(this.assets,map,false,false,false,true);
		this.effects = EffectManager.getInstance();
		PedestrianAssets.load();

		this.scene = new CameraRig();
		this.map.setEnvironment(this.scene);
		this.effects.load();
		this.world = new BulletSystem(this.map,this.scene);
		camera = scene.getCamera();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		camera.draw(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		this.map.loadMap(gl,"maps/montsouris","map");
		this.map.loadMap(gl,"maps/montsouris","mission");

		this.map.loadZone("maps/montsouris");

		Placement light = (Placement)this.map.getStructure("light");
		this.lightDirection = new Matrix4(light.getX(),light.getZ());

		// The overlay is a DefenseLayer given this step.
		this.overlay = new DefenseLayer(this);

		this.viewport = new TouchControls(gl,width,height,true);

		// WEAPONS
		this.map.getSpawner().setDamage(WeaponType.BEAM, UnitType.INTERDICTOR,new DifficultyScaler(5.0f));
		// The damage table is keyed by weapon and target type. Interdictors get difficulty factors
		// of 5 for beams and 100 for bubbles, and gatling and rocket hits get speed factors that
		// differ by unit type.
		this.map.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.INTERDICTOR,new DifficultyScaler(100.0f));
		this.map.getSpawner().setDamage(WeaponType.GATLING,UnitType.WALKER,new SpeedScaler(5.0f));
		this.map.getSpawner().setDamage(WeaponType.GATLING,UnitType.HEAVYWALKER,new SpeedScaler(2.0f));
		this.map.getSpawner().setDamage(WeaponType.GATLING,UnitType.DROPSHIP,new SpeedScaler(5.0f));
		this.map.getSpawner().setDamage(WeaponType.ROCKET,UnitType.WALKER,new SpeedModifier(10.0f));
		this.map.getSpawner().setDamage(WeaponType.ROCKET,UnitType.HEAVYWALKER,new SpeedModifier(5.0f));

		// Tiger contacts with trees and props resolve as CRUSH, and contacts with walkers and
		// buildings as BLOCKED, each with weight 0.
		this.map.getHeightProbe().setEntry(UnitKind.TIGER,UnitKind.TREE,new WeightedTarget(CollisionAction.CRUSH,0));
		this.map.getHeightProbe().setEntry(UnitKind.TIGER,UnitKind.WALKER,new WeightedTarget(CollisionAction.BLOCKED,0));
		this.map.getHeightProbe().setEntry(UnitKind.TIGER,UnitKind.PROP,new WeightedTarget(CollisionAction.CRUSH,0));
		this.map.getHeightProbe().setEntry(UnitKind.TIGER,UnitKind.BUILDING,new WeightedTarget(CollisionAction.BLOCKED,0));

		this.map.getSpawner().setDamage(WeaponType.LASERGUN,UnitType.TIGER,new SpeedScaler(3.0f));

		// The rig follows the helicopter, so tilt and touch input drives it.
		Vehicle2 player = new TigerHelicopter2();
		this.map.registerParts(player);
		player.setTarget(((SceneRef)this.map.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef)this.map.getStructure("player")).getHeight());
		this.scene.setTarget(player);

		this.interceptor1 = (UnitSpawner)this.map.getStructure("int1");
		this.interceptor2 = (UnitSpawner)this.map.getStructure("int2");
		this.interceptor3 = (UnitSpawner)this.map.getStructure("int3");
		this.dropship1 = (UnitSpawner)this.map.getStructure("d1");
		this.dropship2 = (UnitSpawner)this.map.getStructure("d2");
		this.dropship3 = (UnitSpawner)this.map.getStructure("d3");
		this.dropship4 = (UnitSpawner)this.map.getStructure("d4");
		this.dropship5 = (UnitSpawner)this.map.getStructure("d5");
		this.dropship6 = (UnitSpawner)this.map.getStructure("d6");
		this.dropship7 = (UnitSpawner)this.map.getStructure("d7");
		this.dropship8 = (UnitSpawner)this.map.getStructure("d8");
		this.dropship9 = (UnitSpawner)this.map.getStructure("d9");

		// All nine dropships start with every state false. stepUnit turns individual ones on in
		// the wave switch.
		this.dropship1.getUnit().setStates(false,false,false,false,false);
		this.dropship2.getUnit().setStates(false,false,false,false,false);
		this.dropship3.getUnit().setStates(false,false,false,false,false);
		this.dropship4.getUnit().setStates(false,false,false,false,false);
		this.dropship5.getUnit().setStates(false,false,false,false,false);
		this.dropship6.getUnit().setStates(false,false,false,false,false);
		this.dropship7.getUnit().setStates(false,false,false,false,false);
		this.dropship8.getUnit().setStates(false,false,false,false,false);
		this.dropship9.getUnit().setStates(false,false,false,false,false);
		
		// liste des weapons
		this.weapon1 = loadWeapon("w1");
		this.weapon2 = loadWeapon("w2");
		this.heavyWeapon1 = loadWeapon("hw1");
		this.weapon5 = loadWeapon("w5");
		this.weapon0 = loadWeapon("w0");
		this.heavyWeapon2 = loadWeapon("hw2");
		this.weapon3 = loadWeapon("w3");
		this.weapon4 = loadWeapon("w4");
		this.weapon6 = loadWeapon("w6");
		
		// remplit le tableau pour appel groupé
		mainWeapons[0] = this.weapon1;
		mainWeapons[1] = this.weapon2;
		mainWeapons[2] = this.heavyWeapon1;
		mainWeapons[3] = this.weapon5;
		mainWeapons[4] = this.weapon0;

		// Both arrays must be filled before the first frame, because the targeting loops cast each
		// entry's controller.
		secondaryWeapons[0] = this.heavyWeapon2;
		secondaryWeapons[1] = this.weapon3;
		secondaryWeapons[2] = this.weapon4;
		secondaryWeapons[3] = this.weapon6;

		// première vague
		this.weapon0.reset();
		this.weapon2.reset();
	}
	
	
	@Override
	public boolean isSuccessful() {
		// True when the interceptor search has run out of live units or the rig reports active.
		return this.allWavesSpawned || this.scene.isActive();
	}
	
	@Override
	public void onStart() {
		// Clears pending touch input and resets the controls. viewport exists only after
		// onSizeChanged.
		TouchDispatcher.getInstance().clear();
		this.viewport.reset();		
	}
	
	@Override
	public void onStop() {
		// On stop, asks the shared MusicPlayer to play the two named tracks.
		MusicPlayer.getInstance().play("music/action", "music/alien1");
	}
}
