/*
 * Runs one mission step on a city map. onSizeChanged builds everything: the world, light, HUD, the
 * player walker, police and ambulance units, six triggers, five beacons, spawned armour and
 * soldiers, and the traffic. onFrameTimed then advances and draws the scene every frame. Progress
 * is tracked through the beacons: updateLight is called on each beacon while its group of units is
 * selected or its triggers are ready. The step reports finished once all five beacons are
 * flashing. onSizeChanged must run before the first timed frame, since the fields it assigns are
 * used there.
 */
package com.telrafen.mission;

import ai.Avoidance;
import ai.BulletSystem;
import ai.CameraRig;
import ai.HybridController;
import ai.ModelLoader;
import ai.SensorDrive;
import ai.TransportDrive;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.OverlayRenderer;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Renderer;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.scene.PathSource;
import app.scene.Placement;
import app.scene.SceneRef;
import app.units.ArmorVehicle;
import app.units.Beacon;
import app.units.Pedestrian;
import app.units.Pedestrian4;
import app.units.PedestrianAssets;
import app.units.TripodWalker;
import app.units.UnitSpawner;
import app.units.Vehicle2;
import javax.microedition.khronos.opengles.GL11;

public final class MissionScene implements MissionStep
{

	private Pedestrian4 military1;
	private Pedestrian4 military2;
	private Pedestrian4 military3;
	private Pedestrian4 military4;
	private Pedestrian4 military5;
	private Pedestrian4 military6;

	
	private CameraRig camera;
	private Camera view;

	private EffectManager effects;

	private OverlayRenderer sceneRenderer;
	private TouchControls hud;

	private BulletSystem aiController;
	
	private TransportDrive trigger1;
	private TransportDrive trigger2;
	private TransportDrive trigger3;
	private TransportDrive trigger4;
	private SensorDrive trigger5;
	private TransportDrive trigger6;
	
	private Beacon beacon1;
	private Beacon beacon2;
	private Beacon beacon3;
	private Beacon beacon4;
	private Beacon beacon5;
	
	private app.units.Vehicle copCar1;
	private app.units.Vehicle ambulance1;
	private Pedestrian cop1Patrol;
	private Pedestrian copCarPatrol;
	
	private ArmorVehicle armor1;
	

	/**
	 * Handed to the WorldRenderer created in onSizeChanged.
	 */
	private CollisionRegistry matrices = new CollisionRegistry();

	/**
	 * Package-visible; stays null until onSizeChanged creates it.
	 */
	WorldRenderer map = null;

	/**
	 * onSizeChanged replaces this with a matrix built from the light placement's x and z; it is
	 * passed to renderFrame every frame.
	 */
	Matrix4 lightPosition = new Matrix4();

	private boolean loaded2 = false;
	
	/**
	 * Left empty, since all per-frame work happens in onFrameTimed.
	 */
	@Override
	public void onFrame(GL11 gl, float timeStep)
	{
		
	}
	
	@Override
	public void onFrameTimed(GL11 gl, float timeStep, long elapsedTime)	
	{
		// A negative time step skips the whole frame, drawing included.
		if (timeStep < 0)
			return;
		
		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(1, 1, 1);		
		
		// Completion latches: once all five beacons flash at the same time, loaded2 stays true,
		// because nothing sets it back.
		if (beacon1.isFlashing() && beacon2.isFlashing() && beacon3.isFlashing()
				&& beacon4.isFlashing() && beacon5.isFlashing())
		{
			loaded2 = true;
		}
		
		
		// updateLight is called on every frame while the police car and both patrol officers are
		// selected, not just once.
		if (copCar1.isSelected() && cop1Patrol.isSelected() && copCarPatrol.isSelected()) {
			beacon1.updateLight();
		}
		
		// beacon4 depends on triggers 1 and 2, beacon5 on triggers 3 and 4, and beacon2 on
		// trigger5 alone; trigger6 feeds no beacon.
		if (trigger1.isReady() && trigger2.isReady()){
			beacon4.updateLight();
		}
		
		if (trigger3.isReady() && trigger4.isReady()){
			beacon5.updateLight();
		}
				
		if (trigger5.isReady()){
			beacon2.updateLight();
		}
		
		// beacon3 needs the armoured vehicle and all six soldiers to be selected together.
		if (armor1.isSelected() && military1.isSelected() && military2.isSelected() && military3.isSelected()
              && military4.isSelected() && military5.isSelected() && military6.isSelected()) {
			beacon3.updateLight();
		}
		
        // All six triggers tick every frame, after the beacon checks have read their state.
        trigger1.tick();
        trigger2.tick();
        trigger3.tick();
        trigger4.tick();
        trigger5.tick();
		trigger6.tick();
		
		 
        aiController.updateWeapons(timeStep);
		
		// Camera input combines tilt pitch and roll with the HUD stick. The HUD's three held
		// buttons map to enabled, reverse and handbrake.
		camera.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		camera.steer(hud.getSteerX(), hud.getSteerY());
		camera.setEnabled(hud.isFireHeld());
		camera.setReverse(hud.isAltHeld());
		camera.setHandbrake(hud.isThirdHeld());
		
		// The world and effects advance before rendering; effects and then the HUD are drawn after
		// the scene.
		map.update(timeStep, view);
		effects.update(timeStep);
		
		sceneRenderer.renderFrame(gl, view, lightPosition);
				
		effects.draw(gl, view);
		hud.draw(gl, timeStep);
      
	}
	
	
	@Override
	public void onViewport(GL11 gl, int width, int height)	{}


	/**
	 * Finished means every beacon has flashed; success is judged separately by isSuccessful.
	 */
	@Override
	public boolean isFinished() 
	{
		return loaded2;
	}


	@Override
	public void onSizeChanged(GL11 gl, int width, int height) 
	{
		// Each call builds a fresh world from the map's bounding box and replaces everything an
		// earlier call built.
		BoundingBox box = new BoundingBox("maps/borddeseine/bv");	
		map = new WorldRenderer(matrices, box, false, false, false, false);
		
		effects = EffectManager.getInstance();
		PedestrianAssets.load();

		camera = new CameraRig();
		map.setEnvironment(camera);
		
		effects.load();
		// The BulletSystem is created only after both the map and the camera rig exist and the rig
		// is set as the map's environment.
		aiController = new BulletSystem(map, camera);
		
		view = camera.getCamera();
		
		/* static scene */
		
		gl.glMatrixMode(GL11.GL_PROJECTION);
		// The camera's projection is written into the projection matrix, and the mode is switched
		// back to modelview before map geometry is loaded.
		view.draw(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		// The map and mission layers and the zone are loaded before any of the getStructure
		// lookups below.
		map.loadMap(gl, "maps/borddeseine", "map");		
		map.loadMap(gl, "maps/borddeseine", "mission");
		map.loadZone("maps/borddeseine");		
		
		// lightPosition is built from the light placement's x and z, and sceneRenderer is created
		// only after that, receiving this scene.
		Placement sun = (Placement) map.getStructure("light");
		lightPosition = new Matrix4(sun.getX(), sun.getZ());
		sceneRenderer = new RenderDelegate2(this);
		
		/* hero vehicle */
		
		hud = new TouchControls(gl, width, height, false);
	
		Vehicle2 player;
		player = new TripodWalker(false, true, true);
	
	    map.registerParts(player);
		// The player takes its transform and speed from the player SceneRef, with the SceneRef's
		// height used as the speed.
		player.setTarget(((SceneRef) map.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef) map.getStructure("player")).getHeight());
	
		
		camera.setTarget(player);
		
		beacon1 = ModelLoader.loadModel("beacon1");
		beacon2 = ModelLoader.loadModel("beacon2");
		beacon3 = ModelLoader.loadModel("beacon3");
		
		// The first officer is moved by a HybridController that follows the cop1_patrol path. The
		// officer's parts are registered with the map, and the controller is added as a dynamic
		// object.
		cop1Patrol = new Pedestrian(false);
        HybridController char1 = new HybridController(false);
        PathSource char1Waypoints = (PathSource) map.getStructure("cop1_patrol");
		char1.setTarget(char1Waypoints.getPath());
        char1.setOwner(cop1Patrol);
        char1.update();
        
		
		map.registerParts(cop1Patrol);
		map.addDynamic(char1);

		copCar1 = new app.units.Vehicle(true, false, false, false, false);
		copCar1.setTarget(((SceneRef) map.getStructure("copcar1")).getTransform());
		copCar1.setSpeed(((SceneRef) map.getStructure("copcar1")).getHeight());
		 
		map.registerParts(copCar1);
		
		copCarPatrol = new Pedestrian(false);
		
		// The second officer is seated in copCar1 seat 0 before its Avoidance controller takes its
		// offset from the officer's mount.
		Avoidance Mount1 = new Avoidance();

		Mount1.setOwner(copCarPatrol);
		copCar1.attachSeat(copCarPatrol, 0);	
		Mount1.setOffset(copCarPatrol.getMount());
		Mount1.setEnabled(true);		
		map.addDynamic(Mount1);
		
		ambulance1 = new app.units.Vehicle(false, false, true, true, false);
		ambulance1.setTarget(((SceneRef) map.getStructure("ambulance1")).getTransform());
		ambulance1.setSpeed(((SceneRef) map.getStructure("ambulance1")).getHeight());
		
		map.registerParts(ambulance1);


		// Five TransportDrive triggers and one SensorDrive are created from structure and path
		// names; the SensorDrive also gets four unit names.
		trigger1 = new TransportDrive("trigger1", "copcar1_path", -90, 0);
		trigger2 = new TransportDrive("trigger2", "copcar2_path", -90, 0);
		trigger3 = new TransportDrive("trigger3", "copcar3_path", 0, 1);
		trigger4 = new TransportDrive("trigger4", "copcar4_path", -90, 0);
		trigger5 = new SensorDrive("trigger5", "copcar5_path", "copcar5_swat1", 
		"copcar5_swat2", "copcar5_swat3", "copcar5_swat4");
		trigger6 = new TransportDrive("trigger6", "copcar6_path", -90, 0);
		
			
		// beacon4 and beacon5 come from map spawners, whereas ModelLoader loads beacons 1 to 3 by
		// name.
		beacon4 = ((UnitSpawner) map.getStructure("beacon4")).getBeacon();
		beacon5 = ((UnitSpawner) map.getStructure("beacon5")).getBeacon();		
		
		// These casts require the spawners to hold an ArmorVehicle and Pedestrian4 units; any
		// other type throws a ClassCastException.
		armor1 = (ArmorVehicle) ((UnitSpawner) map.getStructure("armor1")).getUnit();
		military1 = (Pedestrian4) ((UnitSpawner) map.getStructure("military1")).getUnit();
		military2 = (Pedestrian4) ((UnitSpawner) map.getStructure("military2")).getUnit();
		military3 = (Pedestrian4) ((UnitSpawner) map.getStructure("military3")).getUnit();
		military4 = (Pedestrian4) ((UnitSpawner) map.getStructure("military4")).getUnit();
		military5 = (Pedestrian4) ((UnitSpawner) map.getStructure("military5")).getUnit();
		military6 = (Pedestrian4) ((UnitSpawner) map.getStructure("military6")).getUnit();
	
		/* traffic system */
		aiController.addSlot(((PathSource) map.getStructure("traffic1")).getPath());
		aiController.addSlot(((PathSource) map.getStructure("traffic3")).getPath());
		aiController.addSlot(((PathSource) map.getStructure("traffic5")).getPath());
		aiController.addSlot(((PathSource) map.getStructure("traffic6")).getPath());

		// Traffic runs on the four paths added above, with nine vehicles, plus six more in
		// fastMode for fifteen in all.
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));

		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		
		if (GameSettings.fastMode) {
			aiController.spawn(new app.units.Vehicle(false, false, true, false, true));
			aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
			aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
			aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
			aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
			aiController.spawn(new app.units.Vehicle(false, false, false, false, true));
		}
		
		// updateBullets runs once, after all the spawns; per-frame work uses updateWeapons
		// instead.
		aiController.updateBullets();
	}

	@Override
	public boolean isSuccessful() 
	{
		// Success comes from the camera rig's active state, not from the beacons.
		return camera.isActive();
	}

	@Override
	public void onStart()
	{
		TouchDispatcher.getInstance().clear();	
		// Touch state is cleared and the HUD reset each time the step starts.
		hud.reset();
	}
	
	@Override
	public void onStop() 
	{
		// Stopping the step starts the alien1 track, passing the same path twice.
		MusicPlayer.getInstance().play("music/alien1", "music/alien1");
	}
}
