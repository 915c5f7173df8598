/*
 * Runs an air mission in which the player's Raider faces a mothership guarded by six Rafales and
 * four Tigers, with three dropships following those escorts. onSizeChanged builds the world,
 * damage table, player, mothership, escorts and dropships. Each frame, onFrameTimed steps a phase
 * machine: it fires a group of escorts, waits until all ten are selected, pauses 5000 ms, sends
 * the escorts back to their start spots and fires a larger group, and it sets completed at phase
 * 10. Selecting the mothership sets ready, which stops the phase machine and makes isSuccessful
 * true.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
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
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.scene.Placement;
import app.scene.SceneRef;
import app.units.Dropship;
import app.units.Mothership2;
import app.units.PedestrianAssets;
import app.units.Rafale;
import app.units.Raider;
import app.units.TigerHelicopter;
import app.units.Vehicle2;
import ai.CameraRig;
import ai.ChaseCameraRig;
import ai.Controller;
import ai.FollowBehavior;
import ai.IdleBehavior;
import ai.PursueBehavior;
import javax.microedition.khronos.opengles.GL11;

public final class SacrecoeurLevel
implements MissionStep {

    private CameraRig scene; 
    private Camera camera; 
    WorldRenderer world;   
    private TouchControls hud;                
    private EffectManager effects;

    /**
     * Holds the DelegatingRenderer2 built with this level, which draws each frame with the camera
     * and lightColor.
     */
    private PlainRenderer renderer;

    private Mothership2 mothership;

    private Rafale rafale1;
    private Rafale rafale2;
    private Rafale rafale3;
    private Rafale rafale4;
    private Rafale rafale5;
    private Rafale rafale6;

    private TigerHelicopter tiger1;
    private TigerHelicopter tiger2;
    private TigerHelicopter tiger3;
    private TigerHelicopter tiger4;

    /**
     * The dropships' controllers rather than the units, so the frame loop can retarget them.
     */
    private FollowBehavior dropship1;
    private FollowBehavior dropship2;
    private FollowBehavior dropship3;

    private CollisionRegistry resources = new CollisionRegistry();
    Matrix4 lightColor = new Matrix4();

    private boolean completed = false;
    /**
     * Set when the mothership is selected and never cleared; from then on the phase machine and
     * dropship retargeting stop.
     */
    private boolean ready = false;

    /**
     * Even phases 0 to 8 fire a group and move on at once; odd phases wait until all ten escorts
     * are selected; phase 10 marks completion.
     */
    private int phase = 0;
    /**
     * Milliseconds left before the phase machine runs again, counted down by each frame's delta.
     */
    private float delay = 0;

    /**
     * Places a new Rafale at the named spot and attaches a PursueBehavior. The Vehicle2 passed in
     * goes to the behaviour's constructor, while the new plane becomes the controller's owner and
     * the controller is added to the world.
     */
    private Rafale createFighter(Vehicle2 owner, String spot) {
        Rafale plane = new Rafale(false, true);
        world.registerParts(plane);
        plane.setTarget(((SceneRef) world.getStructure(spot)).getTransform());
        Controller controller = new PursueBehavior(owner);
        controller.setOwner(plane);
        world.addDynamic(controller);
        plane.setStates(false, false, true, false, false);
        return plane;    
    }

    private TigerHelicopter createTank(Vehicle2 owner, String spot) {
        TigerHelicopter tank = new TigerHelicopter();
        world.registerParts(tank);
        tank.setTarget(((SceneRef) world.getStructure(spot)).getTransform());
        // Same pattern as createFighter, but with a FollowBehavior whose second argument is null.
        Controller controller = new FollowBehavior(owner, null);
        controller.setOwner(tank);
        world.addDynamic(controller);
        tank.setStates(false, false, true, false, false);
        return tank;
    }

    /**
     * Also copies the spot's height into speed and gives the FollowBehavior the spot's transform.
     * It returns the controller rather than the Dropship.
     */
    private FollowBehavior createDropship(Vehicle2 owner, String spot) {
        Dropship dropship = new Dropship(false, false);
        world.registerParts(dropship);
        dropship.setTarget(((SceneRef) world.getStructure(spot)).getTransform());
        dropship.setSpeed(((SceneRef) world.getStructure(spot)).getHeight());
        FollowBehavior managable = new FollowBehavior(owner, ((SceneRef) world.getStructure(spot)).getTransform());
        managable.setOwner(dropship);
        world.addDynamic(managable);
        return managable;
    }

    /**
     * Sends the ten escorts back to their named spots before each later wave; the player,
     * mothership and dropships are left where they are.
     */
    private void applyArmor() {
        rafale1.setTarget(((SceneRef) world.getStructure("rafale1")).getTransform());
        rafale2.setTarget(((SceneRef) world.getStructure("rafale2")).getTransform());
        rafale3.setTarget(((SceneRef) world.getStructure("rafale3")).getTransform());
        rafale4.setTarget(((SceneRef) world.getStructure("rafale4")).getTransform());
        rafale5.setTarget(((SceneRef) world.getStructure("rafale5")).getTransform());
        rafale6.setTarget(((SceneRef) world.getStructure("rafale6")).getTransform());
        tiger1.setTarget(((SceneRef) world.getStructure("tiger1")).getTransform());
        tiger2.setTarget(((SceneRef) world.getStructure("tiger2")).getTransform());
        tiger3.setTarget(((SceneRef) world.getStructure("tiger3")).getTransform());
        tiger4.setTarget(((SceneRef) world.getStructure("tiger4")).getTransform());
    }

    @Override
    public final void onFrame(GL11 gl, float deltaMs) {
    }

    @Override
    public final void onFrameTimed(GL11 gl, float deltaMs, long elapsedMs) {
        if (deltaMs < 0) {
            return;
        }
        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
        GlColor.setColor(1, 1, 1);

        // When the mothership is selected, the whole phase block is skipped on this and every
        // later frame, but input, update and drawing still run.
        if (mothership.isSelected()) {
            ready = true;
        } else if (delay > 0) {
            // The countdown frame itself never runs the machine. With 16 ms frames, 313 frames
            // take 5000 down to -8, and the machine runs on the 314th.
            delay -= deltaMs;
        } else {
            // alterna entre disparar um grupo de unidades e esperar por todas, com pausa de 5000 ms
            switch (phase) {
                // First wave: two Tigers and two Rafales.
                case (0):
                    tiger1.fire();
                    tiger2.fire();
                    rafale1.fire();
                    rafale3.fire();
                    phase = 1;
                    break;

                case (1):
                    // Waits for all ten escorts, including any not fired in the last wave, and
                    // then starts a 5000 ms pause.
                    if (tiger1.isSelected() && tiger2.isSelected() &&
                        tiger3.isSelected() && tiger4.isSelected() &&
                        rafale1.isSelected() && rafale2.isSelected() &&
                        rafale3.isSelected() && rafale4.isSelected() &&
                        rafale5.isSelected() && rafale6.isSelected()) {
                        phase = 2;
                        delay = 5000;
                    }
                    break;

                // Second wave: the escorts are reset and six units fire.
                case (2):
                    applyArmor();
                    tiger1.fire();
                    tiger2.fire();
                    tiger3.fire();
                    rafale1.fire();
                    rafale2.fire();
                    rafale4.fire();
                    phase = 3;
                    break;

                case (3):
                    if (tiger1.isSelected() && tiger2.isSelected() &&
                        tiger3.isSelected() && tiger4.isSelected() &&
                        rafale1.isSelected() && rafale2.isSelected() &&
                        rafale3.isSelected() && rafale4.isSelected() &&
                        rafale5.isSelected() && rafale6.isSelected()) {
                        phase = 4;
                        delay = 5000;
                    }
                    break;

                // Third wave adds rafale5 to the second wave's group.
                case (4):
                    applyArmor();
                    tiger1.fire();
                    tiger2.fire();
                    tiger3.fire();
                    rafale1.fire();
                    rafale2.fire();
                    rafale4.fire();
                    rafale5.fire();
                    phase = 5;
                    break;

                case (5):
                    if (tiger1.isSelected() && tiger2.isSelected() &&
                        tiger3.isSelected() && tiger4.isSelected() &&
                        rafale1.isSelected() && rafale2.isSelected() &&
                        rafale3.isSelected() && rafale4.isSelected() &&
                        rafale5.isSelected() && rafale6.isSelected()) {
                        phase = 6;
                        delay = 5000;
                    }
                    break;

                // Fourth wave fires every escort except rafale4.
                case (6):
                    applyArmor();
                    tiger1.fire();
                    tiger2.fire();
                    tiger3.fire();
                    tiger4.fire();
                    rafale1.fire();
                    rafale2.fire();
                    rafale3.fire();
                    rafale5.fire();
                    rafale6.fire();
                    phase = 7;
                    break;

                case (7):
                    if (tiger1.isSelected() && tiger2.isSelected() &&
                        tiger3.isSelected() && tiger4.isSelected() &&
                        rafale1.isSelected() && rafale2.isSelected() &&
                        rafale3.isSelected() && rafale4.isSelected() &&
                        rafale5.isSelected() && rafale6.isSelected()) {
                        phase = 8;
                        delay = 5000;
                    }
                    break;

                // Final wave fires all ten.
                case (8):
                    applyArmor();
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
                    phase = 9;
                    break;
                    
                case (9):
                    if (tiger1.isSelected() && tiger2.isSelected() &&
                        tiger3.isSelected() && tiger4.isSelected() &&
                        rafale1.isSelected() && rafale2.isSelected() &&
                        rafale3.isSelected() && rafale4.isSelected() &&
                        rafale5.isSelected() && rafale6.isSelected()) {
                        phase = 10;
                        delay = 5000;
                    }
                    break;

                // The phase stays at 10, so completed is set again on every frame the block runs.
                case (10):
                    completed = true;
                    break;

            }

            // os dropships seguem a primeira unidade ainda não selecionada
            if (dropship1.getTarget() == null) {
                // Runs only when dropship1's target is null, and the same target is then given to
                // all three. It picks the first unselected escort in the order rafale4 to 6,
                // rafale1 to 3, then tiger1 to 3. tiger4 is not on the list, so when all nine
                // listed units are selected the target stays null and the search runs again on the
                // next frame.
                Vehicle2 target = null;
                if (! rafale4.isSelected())
                    target = rafale4;
                else if (! rafale5.isSelected())
                    target = rafale5;
                else if (! rafale6.isSelected())
                    target = rafale6;
                else if (! rafale1.isSelected())
                    target = rafale1;
                else if (! rafale2.isSelected())
                    target = rafale2;
                else if (! rafale3.isSelected())
                    target = rafale3;
                else if (! tiger1.isSelected())
                    target = tiger1;
                else if (! tiger2.isSelected())
                    target = tiger2;
                else if (! tiger3.isSelected())
                    target = tiger3;
                dropship1.setTarget(target);
                dropship2.setTarget(target);
                dropship3.setTarget(target);
            }
        }

        // Input is applied before world.update so movement uses this frame's controls; the HUD is
        // drawn last.
        scene.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
        scene.steer(hud.getSteerX(), hud.getSteerY());
        scene.setEnabled(hud.isFireHeld());
        scene.setReverse(hud.isAltHeld());
        scene.setHandbrake(hud.isThirdHeld());
        world.update(deltaMs, camera);
        effects.update(deltaMs);
        renderer.renderFrame(gl, camera, lightColor);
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
        // Each call rebuilds the whole level, replacing every unit and controller held from an
        // earlier call.
        GlSetup.setupState(gl, width, height);

        BoundingBox bs = new BoundingBox("maps/sacrecoeur/bv");
        world = new WorldRenderer(resources, bs, false, false, true, false);

        effects = EffectManager.getInstance();
        PedestrianAssets.load();
        // Uses the chase variant of the rig; it still feeds the camera and isSuccessful.
        scene = new ChaseCameraRig();
        world.setEnvironment(scene);
  
        effects.load();
        camera = scene.getCamera();

        gl.glMatrixMode(GL11.GL_PROJECTION);
        camera.draw(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        world.loadMap(gl, "maps/sacrecoeur", "map");
        world.loadMap(gl, "maps/sacrecoeur", "mission");
       
        world.loadZone("maps/sacrecoeur");

        Placement light = ((Placement) world.getStructure("light"));
        lightColor = new Matrix4(light.getX(), light.getZ());

        renderer = new DelegatingRenderer2(this);

        hud = new TouchControls(gl, width, height, true);
        // Damage rows for this map; several weapon and unit pairs are registered with null instead
        // of a modifier or scaler.
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.MOTHERSHIP, null);
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.RAFALE, new DifficultyScaler(33));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.TIGER, new DifficultyScaler(33));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.DROPSHIP, new DifficultyScaler(5));
        world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.RAIDER, new SpeedModifier(3));
        world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.DROPSHIP, new SpeedModifier(10));
        world.getSpawner().setDamage(WeaponType.MISSILE, UnitType.MOTHERSHIP, new SpeedModifier(0.75f));
        world.getSpawner().setDamage(WeaponType.GATLING, UnitType.MOTHERSHIP, new SpeedScaler(0.075f));
        world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.RAFALE, new SpeedScaler(5));
        world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.TIGER, new SpeedScaler(5));
        world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.RAIDER, null);
        world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.DROPSHIP, null);
        world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.MOTHERSHIP, null);

        // The rig is given the player before the player is placed at the "player" structure and
        // given its height as speed.
        Raider player = new Raider();
        world.registerParts(player);
        scene.setTarget(player);
        player.setTarget(((SceneRef) world.getStructure("player")).getTransform());
        player.setSpeed(((SceneRef) world.getStructure("player")).getHeight());

        // The mothership gets an IdleBehavior controller that is added to the world like the
        // escorts' controllers.
        Mothership2 fort = new Mothership2();
        world.registerParts(fort);
        fort.setTarget(((SceneRef) world.getStructure("mothership")).getTransform());
        Controller controller = new IdleBehavior();
        controller.setOwner(fort);
        world.addDynamic(controller);

        mothership = fort;

        // Three Rafales take the player as their behaviour argument, and the other escorts take
        // the mothership.
        rafale1 = createFighter(player, "rafale1");
        rafale2 = createFighter(player, "rafale2");
        rafale3 = createFighter(player, "rafale3");
        
        rafale4 = createFighter(fort, "rafale4");
        rafale5 = createFighter(fort, "rafale5");
        rafale6 = createFighter(fort, "rafale6");
        
        tiger1 = createTank(fort, "tiger1");
        tiger2 = createTank(fort, "tiger2");
        tiger3 = createTank(fort, "tiger3");
        tiger4 = createTank(fort, "tiger4");

        // All three dropships start tied to rafale3, until the frame loop first finds dropship1
        // with no target.
        dropship1 = createDropship(rafale3, "dropship1");
        dropship2 = createDropship(rafale3, "dropship2");
        dropship3 = createDropship(rafale3, "dropship3");

        // Repeats the spot placement already done in createFighter and createTank.
        applyArmor();
    }    

    @Override
    public final boolean isSuccessful() {
        // True after the mothership is selected, or whenever the rig reports active.
        return ready || scene.isActive();
    }

    @Override
    public final void onStart() {
        // hud comes from onSizeChanged, so onStart relies on that call having run first.
        TouchDispatcher.getInstance().clear();
        hud.reset();
    }

    @Override
    public final void onStop() {
        MusicPlayer.getInstance().play("music/alien2", "music/alien1");
    }   

}
