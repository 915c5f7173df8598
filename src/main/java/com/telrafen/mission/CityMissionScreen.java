/*
 * Runs a city mission step: onSizeChanged loads the "maps/cite" world, registers the player and a
 * mothership, looks up named traffic spawners, beacons, shield walls and traffic paths, then fills
 * the BulletSystem with vehicles. Each timed frame checks the mission state, forwards tilt and
 * touch input to the CameraRig, updates the world and effects, and draws the scene, the effects
 * and the touch controls. Every field that the frame and start hooks use is set only in
 * onSizeChanged, so it must run before onFrameTimed or onStart. finished is set once all eight
 * traffic groups report isSelected, while isSuccessful reads the rig's isActive.
 */
package com.telrafen.mission;

import ai.BulletSystem;
import ai.CameraRig;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionAction;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.ParticleRenderer;
import app.engine.RepairModifier;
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
import app.scene.PathSource;
import app.scene.Placement;
import app.scene.SceneRef;
import app.scene.ShieldWall;
import app.units.Beacon;
import app.units.Mothership;
import app.units.PedestrianAssets;
import app.units.PunisherUnit;
import app.units.UnitSpawner;
import app.units.Vehicle;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class CityMissionScreen implements MissionStep {
	
	/**
	 * World renderer built in onSizeChanged. Every named structure below is fetched from it by
	 * string key, so lookups only work after its map and mission files are loaded.
	 */
	WorldRenderer map;
	
	/**
	 * Replaced in onSizeChanged by a matrix built from the "light" placement's X and Z, then
	 * passed to the overlay on every frame.
	 */
	Matrix4 lightDirection = new Matrix4();

	/**
	 * Beacons gate the shield walls: beacons 1 to 3 open sh1, 4 to 6 open sh2, 7 opens sh3 to sh5,
	 * and 8 and 9 open sh6.
	 */
	private Beacon beacon1;
	private Beacon beacon2;
	private Beacon beacon3;
	private Beacon beacon4;
	private Beacon beacon5;
	private Beacon beacon6;
	private Beacon beacon7;
	private Beacon beacon8;
	private Beacon beacon9;

	/**
	 * Traffic spawners t1 to t8. The step counts as finished only when the unit of every one of
	 * them reports isSelected.
	 */
	private UnitSpawner traffic1Group;
	private UnitSpawner traffic2Group;
	private UnitSpawner traffic3Group;
	private UnitSpawner traffic4Group;
	private UnitSpawner traffic5Group;
	private UnitSpawner traffic6Group;
	private UnitSpawner traffic7Group;
	private UnitSpawner traffic8Group;

	private ShieldWall shield1;
	private ShieldWall shield2;
	private ShieldWall shield3;
	private ShieldWall shield4;
	private ShieldWall shield5;
	private ShieldWall shield6;
	
	private Camera camera;
	private CameraRig scene;
	private EffectManager effects;
	private CollisionRegistry assets = new CollisionRegistry();
	private ParticleRenderer overlay;
	private TouchControls viewport;

	private BulletSystem world;

	/**
	 * Only ever assigned true in onFrameTimed, so isFinished stays true once it is reached.
	 */
	private boolean finished = false;

	@Override
	public void onFrame(GL11 gl, float f) {
	}

	@Override
	public void onFrameTimed(GL11 gl, float f, long currentTimeStamp) {
		
		// A negative frame time skips the whole frame, including GL state setup and input
		// handling.
		if (f < 0) {
			return;
		}

		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(0.5f,0.5f,0.6f);
		
		// finished quand tous les groupes ont été détruits
		if(this.traffic1Group.getUnit().isSelected()
		&& this.traffic2Group.getUnit().isSelected()
		&& this.traffic3Group.getUnit().isSelected()
		&& this.traffic4Group.getUnit().isSelected()
		&& this.traffic5Group.getUnit().isSelected()
		&& this.traffic6Group.getUnit().isSelected()
		&& this.traffic7Group.getUnit().isSelected()
		&& this.traffic8Group.getUnit().isSelected())
		finished = true;

		// These tests run every frame, so once a beacon condition holds, the matching deactivate
		// calls repeat on each later frame.
		if(beacon1.isSelected() && beacon2.isSelected() && beacon3.isSelected()) {
			shield1.deactivate();
		}
		if(beacon4.isSelected() && beacon5.isSelected() && beacon6.isSelected()) {
			shield2.deactivate();
		}
		if(beacon7.isSelected()) {
			shield3.deactivate();
			shield4.deactivate();
			shield5.deactivate();
		}
		if(beacon8.isSelected() && beacon9.isSelected()) {
			shield6.deactivate();
		}
		
		// Weapons step first. Then the rig takes the tilt and touch state, the world and effects
		// advance with the same f, and only then are the overlay, effects and controls drawn, so
		// each frame renders the state just computed.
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

		// Each call rebuilds the whole mission from the map files and replaces any world, rig and
		// controls made by an earlier call.
		GlSetup.setupState(gl,width,height);
		
		BoundingBox map = new BoundingBox("maps/cite/bv");
		this.map = new WorldRenderer(this.assets,map,true,false,false,false);
		this.effects = EffectManager.getInstance();
		PedestrianAssets.load();

		this.scene = new CameraRig();
		// The rig is attached as the map's environment before the BulletSystem is built from that
		// same map and rig.
		this.map.setEnvironment(this.scene);
		this.effects.load();
		this.world = new BulletSystem(this.map,this.scene);
		camera = scene.getCamera();
		// The camera's projection is written into GL_PROJECTION, then the mode returns to
		// GL_MODELVIEW for the model draws that follow.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		camera.draw(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// Both the map and mission layers must be loaded before the getStructure calls below. Each
		// lookup casts to a fixed type, so a key of another type in the map data throws
		// ClassCastException.
		this.map.loadMap(gl,"maps/cite","map");
		this.map.loadMap(gl,"maps/cite","mission");
		
		this.map.loadZone("maps/cite");

		Placement light = (Placement)this.map.getStructure("light");
		this.lightDirection = new Matrix4(light.getX(),light.getZ());

		this.overlay = new DelegatingRenderer(this);

		this.viewport = new TouchControls(gl,width,height,false);
		
		// Contact between the punisher and the mothership resolves to BLOCKED with weight 0.
		this.map.getHeightProbe().setEntry(UnitKind.PUNISHER,UnitKind.MOTHERSHIP,new WeightedTarget(CollisionAction.BLOCKED,0));

		// default modifiers
		this.map.getSpawner().setDamage(WeaponType.EMP, UnitType.WALKER, new RepairModifier());
		// The damage table is keyed by weapon and target unit type: EMP on heavy walkers and
		// beacons uses a RepairModifier, as it does on walkers, while the other pairs get speed or
		// difficulty factors.
		this.map.getSpawner().setDamage(WeaponType.EMP, UnitType.HEAVYWALKER, new RepairModifier());
		this.map.getSpawner().setDamage(WeaponType.EMP, UnitType.BEACON, new RepairModifier());
		this.map.getSpawner().setDamage(WeaponType.ROCKET, UnitType.BEACON, new SpeedModifier(10.0f));
		this.map.getSpawner().setDamage(WeaponType.GATLING, UnitType.BEACON, new SpeedScaler(4.0f));
		this.map.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.PUNISHER, new SpeedModifier(10.0f));
		this.map.getSpawner().setDamage(WeaponType.BEAM, UnitType.PUNISHER, new DifficultyScaler(2.0f));

		// The mothership's speed and target come from the "cm" reference's height and transform.
		// The player below takes the same two values from the "player" reference.
		Mothership zone = new Mothership();
		this.map.registerParts(zone);
		zone.setSpeed(((SceneRef)this.map.getStructure("cm")).getHeight());
		zone.setTarget(((SceneRef)this.map.getStructure("cm")).getTransform());

		PunisherUnit player = new PunisherUnit(false,true);
		this.map.registerParts(player);
		player.setTarget(((SceneRef)this.map.getStructure("player")).getTransform());
		player.setSpeed(((SceneRef)this.map.getStructure("player")).getHeight());
		// The rig follows the player unit, so the input forwarded in onFrameTimed acts on it.
		this.scene.setTarget(player);

		this.traffic1Group = (UnitSpawner)this.map.getStructure("t1");
		this.traffic2Group = (UnitSpawner)this.map.getStructure("t2");
		this.traffic3Group = (UnitSpawner)this.map.getStructure("t3");
		this.traffic4Group = (UnitSpawner)this.map.getStructure("t4");
		this.traffic5Group = (UnitSpawner)this.map.getStructure("t5");
		this.traffic6Group = (UnitSpawner)this.map.getStructure("t6");
		this.traffic7Group = (UnitSpawner)this.map.getStructure("t7");
		this.traffic8Group = (UnitSpawner)this.map.getStructure("t8");

		this.beacon1 = ((UnitSpawner)this.map.getStructure("beacon1")).getBeacon();
		this.beacon2 = ((UnitSpawner)this.map.getStructure("beacon2")).getBeacon();
		this.beacon3 = ((UnitSpawner)this.map.getStructure("beacon3")).getBeacon();
		this.beacon4 = ((UnitSpawner)this.map.getStructure("beacon4")).getBeacon();
		this.beacon5 = ((UnitSpawner)this.map.getStructure("beacon5")).getBeacon();
		this.beacon6 = ((UnitSpawner)this.map.getStructure("beacon6")).getBeacon();
		this.beacon7 = ((UnitSpawner)this.map.getStructure("beacon7")).getBeacon();
		this.beacon8 = ((UnitSpawner)this.map.getStructure("beacon8")).getBeacon();
		this.beacon9 = ((UnitSpawner)this.map.getStructure("beacon9")).getBeacon();
		
		this.shield1 = (ShieldWall)this.map.getStructure("sh1");
		this.shield2 = (ShieldWall)this.map.getStructure("sh2");
		this.shield3 = (ShieldWall)this.map.getStructure("sh3");
		this.shield4 = (ShieldWall)this.map.getStructure("sh4");
		this.shield5 = (ShieldWall)this.map.getStructure("sh5");
		this.shield6 = (ShieldWall)this.map.getStructure("sh6");

		// Six traffic paths become slots in the BulletSystem before any vehicle is spawned into
		// it.
		this.world.addSlot(((PathSource)this.map.getStructure("traffic1")).getPath());
		this.world.addSlot(((PathSource)this.map.getStructure("traffic2")).getPath());
		this.world.addSlot(((PathSource)this.map.getStructure("traffic3")).getPath());
		this.world.addSlot(((PathSource)this.map.getStructure("traffic4")).getPath());
		this.world.addSlot(((PathSource)this.map.getStructure("traffic5")).getPath());
		this.world.addSlot(((PathSource)this.map.getStructure("traffic6")).getPath());
		
		// Eight vehicles are always spawned. GameSettings.fastMode adds six more, one with the
		// third flag set and one with the first, for 14 in total.
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		this.world.spawn(new Vehicle(false,false,false,false,true));
		if(GameSettings.fastMode) {
			this.world.spawn(new Vehicle(false,false,true,false,true));
			this.world.spawn(new Vehicle(false,false,false,false,true));
			this.world.spawn(new Vehicle(false,false,false,false,true));
			this.world.spawn(new Vehicle(false,false,false,false,true));
			this.world.spawn(new Vehicle(false,false,false,false,true));
			this.world.spawn(new Vehicle(true,false,false,false,true));
		}

		// Runs once, after all the spawns.
		this.world.updateBullets();

		// Same tint that onFrameTimed sets at the start of each frame.
		GlColor.setColor(0.5f,0.5f,0.6f);
	}

	@Override
	public boolean isSuccessful() {
		// Success is whatever the rig's isActive reports, independent of finished.
		return this.scene.isActive();
	}
	
	@Override
	public void onStart() {
		// Clears pending touch input and resets the controls. viewport is created in
		// onSizeChanged, so calling this first throws NullPointerException.
		TouchDispatcher.getInstance().clear();
		this.viewport.reset();
	}
	
	@Override
	public void onStop() {
		// On stop, asks the shared MusicPlayer to play the two named tracks.
		MusicPlayer.getInstance().play("music/civilian1", "music/alien1");
	}
}
