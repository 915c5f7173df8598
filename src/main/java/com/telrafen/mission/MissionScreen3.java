/*
 * Runs a mission on the eiffel map with the player's Rafale under a chase camera, three
 * motherships under Guard controllers and three raiders that pursue the player. onSizeChanged
 * builds the world and every unit, and it must run before onStart or onFrameTimed, which use the
 * hud, camera and units it creates. Each timed frame first updates mission state, then feeds tilt
 * and touch input to the camera, updates the world and audio, and renders the scene and hud.
 */
package com.telrafen.mission;

import ai.CameraRig;
import ai.ChaseCameraRig;
import ai.Controller;
import ai.Guard;
import ai.PursueBehavior;
import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.PlainRenderer;
import app.engine.SpeedModifier;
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
import app.units.Mothership2;
import app.units.PedestrianAssets;
import app.units.Raider;
import app.units.Rafale;
import javax.microedition.khronos.opengles.GL11;

/**
 * Mission on the eiffel map with three motherships and respawning raiders.
 *
 */
public final class MissionScreen3 implements MissionStep {

    private CameraRig camera;
    private Camera projection;
    WorldRenderer world;
    private TouchControls hud;
    private EffectManager audio;
    private PlainRenderer sceneRenderer;
    private Mothership2 mothership1;
    private Mothership2 mothership2;
    private Mothership2 mothership3;
    private Raider raider1;
    private Raider raider2;
    private Raider raider3;
    private CollisionRegistry tempVector = new CollisionRegistry();
    Matrix4 lightPosition = new Matrix4();
    /**
     * Set once all three motherships are selected and never cleared here; isFinished reports it.
     */
    private boolean completed = false;
    /**
     * Raider cycle: 0 waits for all three raiders to be selected, and 1 sends them back to their
     * spawns once the timer has run out.
     */
    private int phase = 0;
    /**
     * Countdown in the units of elapsed; while it is positive, the phase switch does not run.
     */
    private float timer = 0;

    /**
     * Places a new raider at the transform of the named spawn structure and gives it a
     * PursueBehavior aimed at the player's Rafale, which the world updates as a dynamic. The named
     * structure must be a SceneRef, or the cast throws.
     */
    private Raider createRaider(Rafale rafale, String spawnName) {
        Raider raider = new Raider();
        world.registerParts(raider);
        
        SceneRef location = (SceneRef) world.getStructure(spawnName);
        raider.setTarget(location.getTransform());
        
        Controller ai = new PursueBehavior(rafale);
        ai.setOwner(raider);
        world.addDynamic(ai);
        raider.setStates(false, false, false, false, false);
        return raider;
    }

    /**
     * Same setup as createRaider, but with a Guard controller and no setStates call.
     */
    private Mothership2 createMothership(String spawnName) {
        Mothership2 ship = new Mothership2();
        world.registerParts(ship);
        
        SceneRef location = (SceneRef) world.getStructure(spawnName);
        ship.setTarget(location.getTransform());
        
        Controller ai = new Guard();
        ai.setOwner(ship);
        world.addDynamic(ai);
        return ship;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onViewport(GL11 gl, int width, int height) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isFinished() {
        return completed;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isSuccessful() {
        // Success comes from the chase camera rig's isActive, not from the completed flag.
        return camera.isActive();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onSizeChanged(GL11 gl, int width, int height) {
        GlSetup.setupState(gl, width, height);
        BoundingBox levelTree = new BoundingBox("maps/eiffel/bv");
        world = new WorldRenderer(tempVector, levelTree, false, false, true, false);
        audio = EffectManager.getInstance();
        PedestrianAssets.load();

        camera = new ChaseCameraRig();
        world.setEnvironment(camera);

        audio.load();
        projection = camera.getCamera();
        // The camera's projection is loaded once in projection mode, then the mode goes back to
        // modelview for map loading and later drawing.
        gl.glMatrixMode(GL11.GL_PROJECTION);
        projection.draw(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        world.loadMap(gl, "maps/eiffel", "map");
        world.loadMap(gl, "maps/eiffel", "mission");
        world.loadZone("maps/eiffel");
        Placement light = (Placement) world.getStructure("light");
        // The light matrix is built only from the X and Z of the light placement and is passed to
        // the scene renderer on every frame.
        lightPosition = new Matrix4(light.getX(), light.getZ());
        sceneRenderer = new MontparnasseLeftRenderer(this);
        hud = new TouchControls(gl, width, height, true);
        
        // Spawner damage rules: beams against Rafales use a DifficultyScaler built with 2.0, and
        // missiles against motherships use a SpeedModifier built with 10.0.
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.RAFALE, new DifficultyScaler(2.0f));
        world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.MOTHERSHIP, new SpeedModifier(10.0f));

        Rafale rafale = new Rafale(false, false);
        world.registerParts(rafale);
        // The camera follows the Rafale, which starts at the player structure's transform with a
        // speed taken from that structure's height.
        camera.setTarget(rafale);
        SceneRef player = (SceneRef) world.getStructure("player");
        rafale.setTarget(player.getTransform());
        rafale.setSpeed(player.getHeight());
        
        mothership1 = createMothership("mothership1");
        mothership2 = createMothership("mothership2");
        mothership3 = createMothership("mothership3");
        
        raider1 = createRaider(rafale, "raider1");
        raider2 = createRaider(rafale, "raider2");
        raider3 = createRaider(rafale, "raider3");
        raider1.fire();
        raider2.fire();
        raider3.fire();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStart() {
        // Clears pending touch events and resets the controls before the step starts taking input.
        TouchDispatcher.getInstance().clear();
        hud.reset();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStop() {
        MusicPlayer.getInstance().play("music/air", "music/alien1");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onFrame(GL11 gl, float elapsed) {
    }

    /**
     * Sends a raider back to its named spawn transform and fires it again; phase 1 of the raider
     * cycle calls it.
     */
    private void setTexture(Raider raider, String spawnName) {
        SceneRef location = (SceneRef) world.getStructure(spawnName);
        raider.setTarget(location.getTransform());
        raider.fire();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onFrameTimed(GL11 gl, float elapsed, long loadTime) {
        
        if (elapsed < 0) {
            return; // negative time step: skip the frame
        }
        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
        GlColor.setColor(1, 1, 1);
        
        // Mothership completion is checked before the countdown. Example: once all raiders are
        // selected, timer becomes 5000 and phase 1 on a frame with no decrement; with elapsed 16,
        // the timer is decremented on 313 frames, and the following frame respawns all three and
        // returns to phase 0.
        if (mothership1.isSelected() && mothership2.isSelected() && mothership3.isSelected()) {
            completed = true;
        } else if (timer > 0) {
            timer -= elapsed;
        } else {
        switch (phase) {
            case 0:
                if (raider1.isSelected() && raider2.isSelected() && raider3.isSelected()) {
                    timer = 5000;
                    phase = 1;
                }
                break;
            case 1:
                    setTexture(raider1, "raider1");
                    setTexture(raider2, "raider2");
                    setTexture(raider3, "raider3");
                    phase = 0;
                break;
            }
        }
        
        // Tilt sets pitch and roll, the touch stick steers, and the fire, alt and third buttons
        // drive enabled, reverse and handbrake.
        camera.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
        camera.steer(hud.getSteerX(), hud.getSteerY());
        camera.setEnabled(hud.isFireHeld());
        camera.setReverse(hud.isAltHeld());
        camera.setHandbrake(hud.isThirdHeld());

        // The world and audio advance by the same elapsed before the scene is drawn, and the hud
        // is drawn last, over it.
        world.update(elapsed, projection);
        audio.update(elapsed);
        sceneRenderer.renderFrame(gl, projection, lightPosition);
        audio.draw(gl, projection);

        hud.draw(gl, elapsed);
    }
}
