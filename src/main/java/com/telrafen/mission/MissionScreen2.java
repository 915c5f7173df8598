/*
 * Runs a wave-based mission on the louvre map. onSizeChanged builds the world, the player walker,
 * the mothership, the damage tables, the traffic and 53 AI platoons; onFrameTimed then drives the
 * waves, input, simulation and drawing. Waves follow a stage counter. Even stages activate a group
 * of platoons. Odd stages wait until every platoon in that group reports isAlive, then load
 * stageTimer with a pause that must run out before the next even stage. From stage 12 on, each new
 * wave also changes the states of the unit owners from an earlier wave. Selecting the mothership
 * sets aborted and freezes wave progress; finished is set once stage 18 is reached. Every field
 * onFrameTimed uses is created in onSizeChanged, so that must run first.
 */
package com.telrafen.mission;

import ai.BulletSystem;
import ai.CameraRig;
import ai.Flocking;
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
import app.graphics.math.Matrix4;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.scene.PathSource;
import app.scene.Placement;
import app.scene.PyramidCutscene;
import app.scene.SceneRef;
import app.units.ArmorVehicle;
import app.units.CrowdArea;
import app.units.HeavyWalkerUnit;
import app.units.Mothership;
import app.units.TankEntity;
import javax.microedition.khronos.opengles.GL11;

public final class MissionScreen2 implements MissionStep {

    /**
     * Platoons of the later waves; the numbers follow the order of creation in onSizeChanged,
     * while the stage switch decides which wave each one belongs to.
     */
    private Flocking platoon12, platoon13, platoon14, platoon15, platoon16, platoon17, 
    	platoon18, platoon19, platoon20, platoon21, platoon22, platoon23, platoon24, 
    	platoon25, platoon26, platoon27, platoon28, platoon29, platoon30, platoon31, 
    	platoon32, platoon33, platoon34, platoon35, platoon36, platoon37, platoon38, 
    	platoon39, platoon40, platoon41, platoon42, platoon43, platoon44, platoon45, 
    	platoon46, platoon47, platoon48, platoon49, platoon50, platoon51, platoon52, 
    	platoon53;
	private CameraRig camera;
	private Camera activeCamera;
	/**
	 * World that every platoon, unit and structure is registered with; the getStructure lookups
	 * only work after loadMap and loadZone have run.
	 */
	WorldRenderer map;
	/**
	 * Shared EffectManager instance, which is updated and drawn after the world on each frame.
	 */
	private EffectManager mapLoader;
	private OverlayRenderer physics;
	private TouchControls hud;
	/**
	 * Holds the traffic path slots and the spawned vehicles, and updates weapons on each frame.
	 */
	private BulletSystem renderer;
	private PyramidCutscene pyramid;
	private CrowdArea footA, footB;
	private Mothership mothership;
    private Flocking platoon2, platoon3, platoon1, platoon4, platoon5, platoon6, 
    	platoon7, platoon9, platoon10, platoon8, platoon11;
    private CollisionRegistry collisions = new CollisionRegistry();
    /**
     * Replaced in onSizeChanged by a transform built from the map's "light" placement, then passed
     * to every renderFrame call.
     */
    Matrix4 lightTransform = new Matrix4();
    
    private boolean finished = false;
    private boolean aborted = false;
    
    /**
     * Even values activate a wave and odd values wait for it; 18 marks the mission finished.
     */
    private int stage = 0;
    /**
     * Countdown before the next even stage; it is decreased by delta on each frame while positive.
     */
    private float stageTimer = 0;
    
    /**
     * Builds a tank-led platoon. It looks up the start and target structures, gives the tank the
     * start transform and uses the start's height as its speed, then points a Flocking from the
     * start toward the target and the mothership mount. The platoon is added to the map inactive,
     * and a later activate call sends it in. A name that resolves to a structure other than
     * SceneRef throws ClassCastException.
     */
    private Flocking createPlatoon(String startName, String targetName, Mothership mothership) {
		SceneRef sourceRef = (SceneRef)map.getStructure(startName);
		SceneRef targetRef = (SceneRef)map.getStructure(targetName);
		TankEntity tank = new app.units.TankEntity(false, false);
		tank.setSpeed(sourceRef.getHeight());
		tank.setTarget(sourceRef.getTransform());
		map.registerParts(tank);
		Flocking platoon2 = new Flocking(sourceRef.getTransform(), false);
		platoon2.setOwner(tank);
		platoon2.setPositions(targetRef.getTransform(), mothership.getMount());
		platoon2.setOwner(tank);
		platoon2.update();
		map.addDynamic(platoon2);
		tank.setStates(false, false, false, false, false);
		return platoon2;
	}

	/**
	 * Same as createPlatoon but led by a Pedestrian4 that receives the looping flag, with slowDown
	 * applied to the flock.
	 */
	private Flocking createLoopingPlatoon(String startName, String targetName, Mothership mothership, boolean looping ) {
		SceneRef sourceRef = (SceneRef)map.getStructure(startName);
		SceneRef targetRef = (SceneRef)map.getStructure(targetName);
		app.units.Pedestrian4 tank = new app.units.Pedestrian4(looping, false, false);
		tank.setSpeed(sourceRef.getHeight());
		tank.setTarget(sourceRef.getTransform());
		map.registerParts(tank);
		Flocking platoon1 = new Flocking(sourceRef.getTransform(), false);
		platoon1.slowDown();
		platoon1.setOwner(tank);
		platoon1.setPositions(targetRef.getTransform(), mothership.getMount());
		platoon1.setOwner(tank);
		platoon1.update();
		map.addDynamic(platoon1);
		
		tank.setStates(false, false, false, false, false);

		return platoon1;
	}

	/**
	 * Same as createPlatoon but led by an ArmorVehicle, which needs the GL context in its
	 * constructor, so this must be called while gl is available.
	 */
	private Flocking createGlPlatoon(javax.microedition.khronos.opengles.GL11 gl, String startName, String targetName, Mothership mothership) {
		SceneRef sourceRef = (SceneRef)map.getStructure(startName);
		SceneRef targetRef = (SceneRef)map.getStructure(targetName);
		ArmorVehicle tank = new ArmorVehicle(gl, false, false, false);
		tank.setSpeed(sourceRef.getHeight());
		tank.setTarget(sourceRef.getTransform());
		map.registerParts(tank);
		Flocking platoon3 = new Flocking(sourceRef.getTransform(), false);
		platoon3.setOwner(tank);
		platoon3.setPositions(targetRef.getTransform(), mothership.getMount());
		platoon3.setOwner(tank);
		platoon3.update();
		map.addDynamic(platoon3);
		
		tank.setStates(false, false, false, false, false);

		return platoon3;
	}

    @Override
    public final void onFrame(GL11 gl, float delta) {}
    
    @Override
    public final void onFrameTimed(GL11 gl, float delta, long elapsedMs) {        
    	// A negative delta skips the whole frame, including simulation and drawing.
    	if(delta < 0) return;
    	
        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
    	GlColor.setColor(1, 1, 1);
    	
    	// While the mothership is selected, all wave logic is skipped, but the world keeps
    	// updating and drawing; isSuccessful then reports true.
    	if(mothership.isSelected()) aborted = true;
    	else {
    		// Both crowd areas are activated again on every frame the pyramid stays selected.
    		if(pyramid.isSelected()) {
    			footA.activate();
    			footB.activate();
    		}
    		
    		// wait between waves
    		if(stageTimer > 0) stageTimer -= delta;
    		else {
    		// Trace: stage 0 activates platoons 1 to 4. Stage 1 waits until all four report
    		// isAlive, then sets a timer of 10000. Once delta has brought the timer to zero or
    		// below, stage 2 activates 5 to 7 on that same frame.
    		switch(stage) {
    		case 0:
    			platoon1.activate();
    			platoon4.activate();
    			platoon3.activate();
    			platoon2.activate();
    			stage = 1;
    			break;
    		case 1:
    			// All four checks must pass in the same frame; if one platoon never reports
    			// isAlive, the mission stays at stage 1.
    			if(platoon3.isAlive() && platoon1.isAlive() && platoon4.isAlive() && platoon2.isAlive()) {
    				stage = 2;
    				this.stageTimer = 10000.f;
    			}
    			break;
    		case 2:
    			platoon5.activate();
    			platoon6.activate();
    			platoon7.activate();
    			stage = 3;
    			break;
    		case 3:
    			if(platoon5.isAlive() && platoon6.isAlive() && platoon7.isAlive()) {
				stage = 4;
				this.stageTimer = 10000.f;
	    		}
    			break;
     		case 4:
    			platoon8.activate();
    			platoon11.activate();
    			platoon12.activate();
	    	    platoon13.activate();
    			platoon10.activate();
    			platoon9.activate();
    			stage = 5;
    			break;
    		case 5:
    			if(platoon10.isAlive() && platoon8.isAlive() && platoon11.isAlive() && platoon9.isAlive() && platoon12.isAlive() && platoon13.isAlive() ) {
	    			stage = 6;
    				this.stageTimer = 10000.f;
    			}
    			break;
     		case 6:
    			platoon14.activate();
    			platoon16.activate();
    			platoon18.activate();
	    	    platoon15.activate();
    			platoon17.activate();
    			stage = 7;
    			break;
    		case 7:
    			if(platoon15.isAlive() && platoon17.isAlive() && platoon14.isAlive() && platoon16.isAlive() && platoon18.isAlive() ) {
	    			stage = 8;
    				this.stageTimer = 10000.f;
    			}
    			break;
     		case 8:
    			platoon20.activate();
    			platoon22.activate();
    			platoon24.activate();
	    	    platoon21.activate();
    			platoon23.activate();
    			platoon19.activate();
	    	    platoon25.activate();
    			stage = 9;
    			break;
    		case 9:
    			if(platoon20.isAlive() && platoon22.isAlive() && platoon24.isAlive() && platoon21.isAlive() && platoon23.isAlive() && platoon19.isAlive() && platoon25.isAlive() ) {
	    			stage = 10;
    				// From here on, the pause between waves grows from 10000 to 15000.
    				this.stageTimer = 15000.f;
    			}
    			break;
     		case 10:
    			platoon27.activate();
    			platoon29.activate();
    			platoon31.activate();
	    	    platoon28.activate();
    			platoon30.activate();
    			platoon26.activate();
	    	    platoon32.activate();
    			stage = 11;
    			break;
    		case 11:
    			if(platoon27.isAlive() && platoon29.isAlive() && platoon31.isAlive() && platoon28.isAlive() && platoon30.isAlive() && platoon26.isAlive() && platoon32.isAlive() ) {
	    			stage = 12;
    				this.stageTimer = 15000.f;
    			}
    			break;
     		case 12:
    			// While wave 7 starts, the owners of wave 1's platoons get their third state flag
    			// set; stages 14 and 16 do the same for waves 2 and 3.
    			platoon3.getOwner().setStates(false, false, true, false, false);
    			platoon1.getOwner().setStates(false, false, true, false, false);
    			platoon4.getOwner().setStates(false, false, true, false, false);
    			platoon2.getOwner().setStates(false, false, true, false, false);
    			platoon34.activate();
    			platoon36.activate();
    			platoon38.activate();
	    	    platoon35.activate();
    			platoon37.activate();
    			platoon33.activate();
	    	    platoon39.activate();
    			stage = 13;
    			break;
    		case 13:
    			if(platoon34.isAlive() && platoon36.isAlive() && platoon38.isAlive() && platoon35.isAlive() && platoon37.isAlive() && platoon33.isAlive() && platoon39.isAlive() ) {
	    			stage = 14;
    				this.stageTimer = 15000.f;
    			}
    			break;
     		case 14:
     			platoon5.getOwner().setStates(false, false, true, false, false);
     			platoon6.getOwner().setStates(false, false, true, false, false);
     			platoon7.getOwner().setStates(false, false, true, false, false);
     			platoon41.activate();
     			platoon43.activate();
     			platoon45.activate();
     			platoon42.activate();
     			platoon44.activate();
     			platoon40.activate();
     			platoon46.activate();
    			stage = 15;
    			break;
    		case 15:
    			if(platoon41.isAlive() && platoon43.isAlive() && platoon45.isAlive() && platoon42.isAlive() && platoon44.isAlive() && platoon40.isAlive() && platoon46.isAlive() ) {
	    			stage = 16;
    				this.stageTimer = 15000.f;
    			}
    			break;
     		case 16:
     			platoon10.getOwner().setStates(false, false, true, false, false);
     			platoon12.getOwner().setStates(false, false, true, false, false);
     			platoon8.getOwner().setStates(false, false, true, false, false);
     			platoon11.getOwner().setStates(false, false, true, false, false);
     			platoon9.getOwner().setStates(false, false, true, false, false);
     			platoon13.getOwner().setStates(false, false, true, false, false);
     			platoon48.activate();
     			platoon50.activate();
     			platoon52.activate();
     			platoon49.activate();
     			platoon51.activate();
     			platoon47.activate();
     			platoon53.activate();
    			stage = 17;
    			break;
    		case 17:
    			if(platoon48.isAlive() && platoon50.isAlive() && platoon52.isAlive() && platoon49.isAlive() && platoon51.isAlive() && platoon47.isAlive() && platoon53.isAlive() ) {
	    			stage = 18;
    				// No pause is set, so stage 18 runs on the next frame; it sets finished and is
    				// repeated on later frames with no further effect.
    				this.stageTimer = 0.f;
    			}
    			break;
    		case 18:
    			finished = true;
    			break;
    		}
    		}
    	}
        
        // Everything from here runs whatever the stage or abort state.
        renderer.updateWeapons(delta);
  
        // Tilt and touch input are pushed into the camera rig on every frame before the world
        // update, so movement uses this frame's controls.
        camera.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
    	camera.steer(hud.getSteerX(), hud.getSteerY());
    	camera.setEnabled(hud.isFireHeld());
    	camera.setReverse(hud.isAltHeld());
    	camera.setHandbrake(hud.isThirdHeld());
        
        // Update order is world, then effects. Drawing then goes world, effects and finally the
        // HUD, so each layer is drawn over the one before it.
        map.update(delta, activeCamera);
    	mapLoader.update(delta);
    	
        physics.renderFrame(gl, activeCamera, lightTransform);
    	mapLoader.draw(gl, activeCamera);
		
    	// draw hud
    	hud.draw(gl, delta);
    }
    
    @Override
    public final void onViewport(GL11 gl, int width, int height) {}    
    
    @Override
    public final boolean isFinished() {
        return finished;
    }
    
    @Override
    public final void onSizeChanged(GL11 gl, int width, int height) {    
            	
        // Builds the whole mission; each size change creates a new world, units and platoons, and
        // the old ones are dropped.
        GlSetup.setupState(gl, width, height);
        app.graphics.math.BoundingBox bbox = new app.graphics.math.BoundingBox("maps/louvre/bv");
    	map = new WorldRenderer(this.collisions, bbox, false, false, false, false);
		mapLoader = EffectManager.getInstance();
		app.units.PedestrianAssets.load();
		CameraRig rp = new CameraRig();
		camera = rp;
		map.setEnvironment(rp);
		// The same CameraRig serves as the map's environment and is handed to the BulletSystem, so
		// both refer to one player rig.
		mapLoader.load();
		renderer = new BulletSystem(map, rp);
    	activeCamera = camera.getCamera();
    	// The projection comes from the rig's camera and is set once here, not on every frame.
    	gl.glMatrixMode(GL11.GL_PROJECTION);
    	activeCamera.draw(gl);
    	gl.glMatrixMode(GL11.GL_MODELVIEW);
    	// Loads the map layer, then the mission layer, then the zone; the getStructure lookups
    	// below depend on what these load.
    	map.loadMap(gl, "maps/louvre", "map");
    	map.loadMap(gl, "maps/louvre", "mission");
    	map.loadZone("maps/louvre");
    	Placement light = (Placement)map.getStructure("light");
    	// Only the X and Z values of the light placement go into the light transform.
    	lightTransform = new Matrix4(light.getX(), light.getZ());
    	// physics.renderFrame in onFrameTimed draws through this object, which is built around
    	// this screen.
    	physics = new MissionRendererForwarder(this);    	
    	hud = new TouchControls(gl, width, height, false);
    	// Collisions between walkers and the mothership are set to BLOCKED.
    	map.getHeightProbe().setEntry(UnitKind.WALKER, UnitKind.MOTHERSHIP, new WeightedTarget(CollisionAction.BLOCKED, 0));
    	// Damage table: each entry pairs a weapon with a target unit type and a scaling rule.
    	map.getSpawner().setDamage(WeaponType.BEAM, UnitType.MOTHERSHIP, new DifficultyScaler(0));
    	map.getSpawner().setDamage(WeaponType.BEAM, UnitType.TANK, new DifficultyScaler(5));
    	map.getSpawner().setDamage(WeaponType.BEAM, UnitType.ARMOR, new DifficultyScaler(20));
    	map.getSpawner().setDamage(WeaponType.BEAM, UnitType.VEHICLE, new DifficultyScaler(100));
    	map.getSpawner().setDamage(WeaponType.CANNON, UnitType.HEAVYWALKER, new SpeedModifier(30));
    	map.getSpawner().setDamage(WeaponType.CANNON, UnitType.MOTHERSHIP, new SpeedModifier(20));
    	map.getSpawner().setDamage(WeaponType.GATLING, UnitType.MOTHERSHIP, new SpeedScaler(2));
    	map.getSpawner().setDamage(WeaponType.GUN, UnitType.MOTHERSHIP, new SpeedScaler(1));
    	map.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.TANK, new SpeedModifier(40));
    	map.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.ARMOR, new SpeedModifier(200));
    	map.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.MOTHERSHIP, new SpeedModifier(0));
    	map.getSpawner().setDamage(WeaponType.BEAM, UnitType.MOTHERSHIP, new DifficultyScaler(0));
    	
    	
    	// The player walker starts at the "player" structure with that structure's height as its
    	// speed, and the camera rig follows it.
    	HeavyWalkerUnit mech = new HeavyWalkerUnit(false, true, true);
		map.registerParts(mech);
    	mech.setTarget(((SceneRef)map.getStructure("player")).getTransform());
    	mech.setSpeed(((SceneRef)map.getStructure("player")).getHeight());
    	rp.setTarget(mech);    	
    	// The mothership must exist before the platoons, because every platoon is aimed at its
    	// mount.
    	mothership = new Mothership();
		map.registerParts(mothership);
		mothership.setSpeed(((SceneRef)map.getStructure("mothership")).getHeight());
		mothership.setTarget(((SceneRef)map.getStructure("mothership")).getTransform());
        
    	// Wave 1 uses platoons 1 to 4; platoons 1 and 4 share the w1_mil1 start and differ only in
    	// target.
    	this.platoon1 = this.createLoopingPlatoon("w1_mil1", "t2", mothership, false);    	
    	this.platoon2 = this.createPlatoon("w1_tank1", "t3", mothership);
    	this.platoon3 = this.createGlPlatoon(gl, "w1_armor1", "t6", mothership);
    	this.platoon4 = this.createLoopingPlatoon("w1_mil1", "t7", mothership, false);

    	this.platoon5 = this.createGlPlatoon(gl, "w2_armor1", "t3", mothership);
    	this.platoon6 = this.createGlPlatoon(gl, "w2_armor2", "t5", mothership);
    	this.platoon7 = this.createGlPlatoon(gl, "w2_armor3", "t7", mothership);
    	    	
    	this.platoon8 = this.createLoopingPlatoon("w1_mil1", "t2", mothership, false);
    	this.platoon9 = this.createPlatoon("w1_tank1", "t3", mothership);
    	this.platoon10 = this.createGlPlatoon(gl, "w1_armor1", "t6", mothership);
    	this.platoon11 = this.createLoopingPlatoon("w1_mil1", "t7", mothership, true);    	

    	this.platoon12 = this.createGlPlatoon(gl, "w3_armor2", "t4", mothership);
    	this.platoon13 = this.createPlatoon("w3_tank2", "t8", mothership); 

    	this.platoon14 = this.createPlatoon("w4_tank1", "t2", mothership);
    	this.platoon15 = this.createLoopingPlatoon("w4_mil1", "t3", mothership, false);
    	this.platoon16 = this.createPlatoon("w4_tank2", "t5", mothership);
    	this.platoon17 = this.createLoopingPlatoon("w4_mil2", "t6", mothership, true);
    	this.platoon18 = this.createPlatoon("w4_tank3", "t8", mothership);

      	this.platoon19 = this.createPlatoon("w5_tank1", "t1", mothership);
    	this.platoon20 = this.createGlPlatoon(gl, "w5_armor1", "t3", mothership);
    	this.platoon21 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, true);
    	this.platoon22 = this.createGlPlatoon(gl, "w5_armor2", "t5", mothership);
    	this.platoon23 = this.createLoopingPlatoon("w5_mil2", "t6", mothership, false);
    	this.platoon24 = this.createGlPlatoon(gl, "w5_armor3", "t7", mothership);
    	this.platoon25 = this.createPlatoon("w5_tank2", "t9", mothership);

     	// Platoons 19 to 53 reuse the same w5 start points and targets, varying only the unit kind
     	// and looping flag, so several groups spawn at the same places.
     	this.platoon26 = this.createGlPlatoon(gl, "w5_tank1", "t1", mothership);
    	this.platoon27 = this.createGlPlatoon(gl, "w5_armor1", "t3", mothership);
    	this.platoon28 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, true);
    	this.platoon29 = this.createGlPlatoon(gl, "w5_armor2", "t5", mothership);
    	this.platoon30 = this.createLoopingPlatoon("w5_mil2", "t6", mothership, true);
    	this.platoon31 = this.createPlatoon("w5_armor3", "t7", mothership);
    	this.platoon32 = this.createPlatoon("w5_tank2", "t9", mothership);

       	this.platoon33 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, true);
    	this.platoon34 = this.createGlPlatoon(gl, "w5_armor1", "t3", mothership);
    	this.platoon35 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, false);
    	this.platoon36 = this.createPlatoon("w5_armor2", "t5", mothership);
    	this.platoon37 = this.createLoopingPlatoon("w5_mil2", "t6", mothership, true);
    	this.platoon38 = this.createGlPlatoon(gl, "w5_armor3", "t7", mothership);
    	this.platoon39 = this.createPlatoon("w5_tank2", "t9", mothership);

      	this.platoon40 = this.createGlPlatoon(gl, "w5_tank1", "t1", mothership);
    	this.platoon41 = this.createPlatoon("w5_armor1", "t3", mothership);
    	this.platoon42 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, true);
    	this.platoon43 = this.createPlatoon("w5_armor2", "t5", mothership);
    	this.platoon44 = this.createLoopingPlatoon("w5_mil2", "t6", mothership, true);
    	this.platoon45 = this.createGlPlatoon(gl, "w5_armor3", "t7", mothership);
    	this.platoon46 = this.createGlPlatoon(gl, "w5_tank2", "t9", mothership);

       	this.platoon47 = this.createPlatoon("w5_tank1", "t1", mothership);
    	this.platoon48 = this.createPlatoon("w5_armor1", "t3", mothership);
    	this.platoon49 = this.createLoopingPlatoon("w5_mil1", "t4", mothership, true);
    	this.platoon50 = this.createGlPlatoon(gl, "w5_armor2", "t5", mothership);
    	this.platoon51 = this.createLoopingPlatoon("w5_mil2", "t6", mothership, true);
    	this.platoon52 = this.createPlatoon("w5_armor3", "t7", mothership);
    	this.platoon53 = this.createPlatoon("w5_tank2", "t9", mothership);

    	// Four traffic paths become slots before any vehicle is spawned onto them.
    	this.renderer.addSlot(((PathSource)map.getStructure("traffic1")).getPath());
    	this.renderer.addSlot(((PathSource)map.getStructure("traffic2")).getPath());
    	this.renderer.addSlot(((PathSource)map.getStructure("traffic5")).getPath());
    	this.renderer.addSlot(((PathSource)map.getStructure("traffic6")).getPath());
    		
    	// Eight vehicles are always spawned; fastMode adds six more, two of them with a different
    	// flag set.
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
    	
    	if(GameSettings.fastMode) {
        	this.renderer.spawn(new app.units.Vehicle(false, false, true, false, true));
        	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
        	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
        	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
        	this.renderer.spawn(new app.units.Vehicle(false, false, false, false, true));
        	this.renderer.spawn(new app.units.Vehicle(true, false, false, false, true));
    	}
    	
    	
		// Bullets are updated once after setup, before the first frame.
		renderer.updateBullets();
    	// Cast lookups for the pyramid and the two crowd areas that onFrameTimed checks and
    	// activates.
    	this.pyramid = (PyramidCutscene)map.getStructure("pyramide");
        this.footA = (CrowdArea)map.getStructure("foot");
        this.footB = (CrowdArea)map.getStructure("foot1");
        
    }
    
    @Override
    public final boolean isSuccessful() {
        // Reports success either after an abort through the mothership or when the camera rig is
        // active.
        return aborted || camera.isActive();
    }
    
    @Override
    public final void onStart() {
    	// Clears pending touches and resets the HUD, which onSizeChanged must already have
    	// created.
    	TouchDispatcher.getInstance().clear();
    	hud.reset();
    }
    
	@Override
	public final void onStop() {
        // Starts the next music when the mission stops, passing a second track name as well.
        MusicPlayer.getInstance().play("music/alien2", "music/alien1");
		
	}
}
