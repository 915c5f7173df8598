/*
 * Runs a ground mission in which the player's heavy walker moves through the Elysee map and the
 * level counts as finished once all five beacons are flashing. onSizeChanged builds everything
 * from the loaded map: the world, camera rig, traffic, damage table and player, and it looks up
 * each beacon and unit by its structure name. Each onFrameTimed call then lights the beacons whose
 * linked units are selected, feeds tilt and touch input to the rig, updates the world and draws
 * it. Every object field stays null until onSizeChanged runs, so onFrameTimed and onStart rely on
 * that call having come first.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.ParticleRenderer;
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
import app.engine.SpeedModifier;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.Beacon;
import app.units.HeavyWalkerUnit;
import app.units.PedestrianAssets;
import app.units.UnitSpawner;
import app.units.Vehicle;
import app.units.Vehicle2;
import ai.BulletSystem;
import ai.CameraRig;
import javax.microedition.khronos.opengles.GL11;

public final class ElyseeLevel
implements MissionStep {

    /**
     * Camera rig that receives the player's tilt and touch input each frame, is aimed at the
     * player, and supplies the camera used for updating and rendering.
     */
    private CameraRig scene; 
    private Camera camera;
    WorldRenderer world;
    private EffectManager effects;
    private ParticleRenderer particles;
    private TouchControls hud;
    /**
     * Gets three path slots and a set of Vehicles in onSizeChanged, and its updateWeapons is
     * called once per frame.
     */
    private BulletSystem traffic;
    
    /**
     * Each punisher is tied to a beacon in onFrameTimed: 1 to beacon1, 2 to beacon5, 3 to beacon3,
     * and 4 and 5 together to beacon4.
     */
    private Vehicle2 punisher1;
    private Vehicle2 punisher2;
    private Vehicle2 punisher3;
    private Vehicle2 punisher4;
    private Vehicle2 punisher5;

    /**
     * All four must be selected in the same frame before beacon2 is lit.
     */
    private Vehicle2 missile1;
    private Vehicle2 missile2;
    private Vehicle2 missile3;
    private Vehicle2 missile4;

    private Beacon beacon1;
    private Beacon beacon2;
    private Beacon beacon3;
    private Beacon beacon4;
    private Beacon beacon5;

    private CollisionRegistry resources = new CollisionRegistry();

    /**
     * Replaced in onSizeChanged by a matrix built from the "light" placement's x and z, then
     * passed to the particle renderer every frame.
     */
    Matrix4 lightColor = new Matrix4();
    /**
     * Set once all beacons flash and never cleared, so isFinished stays true from then on.
     */
    private boolean completed = false;

    @Override
    public final void onFrame(GL11 gl, float deltaMs) {
    }

    @Override
    public final void onFrameTimed(GL11 gl, float deltaMs, long elapsedMs) {
        // A negative delta skips the whole frame, including input, update and drawing.
        if (deltaMs < 0) {
            return;
        }

        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
        GlColor.setColor(0.5f, 0.5f, 0.6f);    

        // The completion check comes before the lighting calls, so once all five flash no beacon
        // gets another updateLight, while the rest of the frame still runs.
        if (beacon1.isFlashing() && 
            beacon2.isFlashing() && 
            beacon3.isFlashing() &&
            beacon4.isFlashing() &&
            beacon5.isFlashing()) {
            completed = true;
        } else {
            // updateLight is called on every frame that the condition holds, not only on the first
            // frame a unit becomes selected.
            if (punisher1.isSelected()) {
                beacon1.updateLight();
            }
            if (punisher2.isSelected()) {
                beacon5.updateLight();
            }
            if (missile1.isSelected() && missile2.isSelected() && missile3.isSelected() && missile4.isSelected()) {
                beacon2.updateLight();
            }
            if (punisher3.isSelected()) {
                beacon3.updateLight();
            }
            if (punisher4.isSelected() && punisher5.isSelected()) {
                beacon4.updateLight();
            }
        }

        traffic.updateWeapons(deltaMs);
        // Input reaches the rig before world.update, so the update uses this frame's tilt and
        // buttons.
        scene.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
        scene.steer(hud.getSteerX(), hud.getSteerY());
        scene.setEnabled(hud.isFireHeld());
        scene.setReverse(hud.isAltHeld());
        scene.setHandbrake(hud.isThirdHeld());
        world.update(deltaMs, camera);
        effects.update(deltaMs);
        // The particles field holds the SceneDelegate built with this level in onSizeChanged.
        // Effects and then the HUD are drawn after it, so they come last in the frame.
        particles.renderFrame(gl, camera, lightColor);
        effects.draw(gl, camera);
        hud.draw(gl, deltaMs);
    }

    @Override
    public final void onViewport(GL11 gl, int width, int height) {
    }

    @Override
    public final boolean isFinished() {
        return completed;
    }

    @Override
    public final void onSizeChanged(GL11 gl, int width, int height) {
        // Each call rebuilds the level from scratch, replacing the world, rig, units and beacons
        // held from any earlier call.
        GlSetup.setupState(gl, width, height);

        BoundingBox bs = new BoundingBox("maps/elysee/bv");
        world = new WorldRenderer(resources, bs, true, false, false, false);

        effects = EffectManager.getInstance();
        PedestrianAssets.load();
        scene = new CameraRig();
        world.setEnvironment(scene);

        effects.load();
        traffic = new BulletSystem(world, scene);
        camera = scene.getCamera();

        // Loads the camera into the projection matrix and then returns to model-view mode, the
        // mode the map loading below runs in.
        gl.glMatrixMode(GL11.GL_PROJECTION);
        camera.draw(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        // The base map and the mission layer are loaded before any getStructure lookup, because
        // every named structure used below comes from them.
        world.loadMap(gl, "maps/elysee", "map");
        world.loadMap(gl, "maps/elysee", "mission");
        world.loadZone("maps/elysee");

        // Each structure is cast to the type its name is expected to have, so a map entry of
        // another type throws a ClassCastException here.
        Placement light = ((Placement) world.getStructure("light"));
        lightColor = new Matrix4(light.getX(), light.getZ());

        particles = new SceneDelegate(this);

        hud = new TouchControls(gl, width, height, false);
        // Damage table keyed by weapon and unit type; each BEAM and BUBBLE row rises from PUNISHER
        // to TANK to ARMOR, for example beam scalers of 4, 6 and 10.
        world.getSpawner().setDamage(WeaponType.CANNON, UnitType.HEAVYWALKER, new SpeedModifier(5));
        world.getSpawner().setDamage(WeaponType.GATLING, UnitType.HEAVYWALKER, new SpeedScaler(0.4f));
        world.getSpawner().setDamage(WeaponType.ROCKET, UnitType.HEAVYWALKER, new SpeedModifier(6));

        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.PUNISHER, new DifficultyScaler(4));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.TANK, new DifficultyScaler(6));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.ARMOR, new DifficultyScaler(10));
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.PUNISHER, new SpeedModifier(20));
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.TANK, new SpeedModifier(35));
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.ARMOR, new SpeedModifier(100));

        // The player is registered with the world, placed at the "player" structure's transform,
        // given that structure's height as its speed, and set as the rig's target.
        HeavyWalkerUnit player = new HeavyWalkerUnit(false, true, true);
        world.registerParts(player);
        player.setTarget(((SceneRef) world.getStructure("player")).getTransform());
        player.setSpeed(((SceneRef) world.getStructure("player")).getHeight());
        scene.setTarget(player);

        beacon1 = ((UnitSpawner) world.getStructure("beacon1")).getBeacon();
        beacon2 = ((UnitSpawner) world.getStructure("beacon2")).getBeacon();
        beacon3 = ((UnitSpawner) world.getStructure("beacon3")).getBeacon();
        beacon4 = ((UnitSpawner) world.getStructure("beacon4")).getBeacon();
        beacon5 = ((UnitSpawner) world.getStructure("beacon5")).getBeacon();

        punisher1 = ((UnitSpawner) world.getStructure("punisher1")).getUnit();
        punisher2 = ((UnitSpawner) world.getStructure("punisher2")).getUnit();
        punisher3 = ((UnitSpawner) world.getStructure("punisher3")).getUnit();
        punisher4 = ((UnitSpawner) world.getStructure("punisher4")).getUnit();
        punisher5 = ((UnitSpawner) world.getStructure("punisher5")).getUnit();

        // The missile units are found under the short names m1 to m4.
        missile1 = ((UnitSpawner) world.getStructure("m1")).getUnit();
        missile2 = ((UnitSpawner) world.getStructure("m2")).getUnit();
        missile3 = ((UnitSpawner) world.getStructure("m3")).getUnit();
        missile4 = ((UnitSpawner) world.getStructure("m4")).getUnit();

        traffic.addSlot(((PathSource) world.getStructure("traffic1")).getPath());
        traffic.addSlot(((PathSource) world.getStructure("traffic2")).getPath());
        traffic.addSlot(((PathSource) world.getStructure("traffic3")).getPath());
        // Nine vehicles are always spawned, and fast mode adds six more for fifteen in all; one of
        // the extras sets the third flag and one sets the first.
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        traffic.spawn(new Vehicle(false, false, false, false, true));
        if (GameSettings.fastMode) {
            traffic.spawn(new Vehicle(false, false, true, false, true));
            traffic.spawn(new Vehicle(false, false, false, false, true));
            traffic.spawn(new Vehicle(false, false, false, false, true));
            traffic.spawn(new Vehicle(false, false, false, false, true));
            traffic.spawn(new Vehicle(false, false, false, false, true));
            traffic.spawn(new Vehicle(true, false, false, false, true));
        }
        // Called only after every slot and vehicle has been added.
        traffic.updateBullets();
    }

    @Override
    public final boolean isSuccessful() {
        // Depends only on the rig's state and not on completed.
        return scene.isActive();
    }

    @Override
    public final void onStart() {
        // hud is created in onSizeChanged, so onStart must come after it or this line fails on
        // null.
        TouchDispatcher.getInstance().clear();
        hud.reset();
    }

    @Override
    public final void onStop() {
        MusicPlayer.getInstance().play("music/action", "music/alien1");
    }   

}
