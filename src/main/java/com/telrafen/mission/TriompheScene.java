/*
 * Runs the triomphe mission step as a wave state machine. onSizeChanged builds the world, camera
 * rig, damage tables, the player punisher, and 25 flocking groups, each led by a tripod walker,
 * heavy walker or pedestrian and aimed at the arc building, along with path traffic. onFrameTimed
 * waits in state 100 until trigger1 fires. It then alternates between activating a wave (even
 * states 0 to 8) and waiting for all of that wave's groups to return true from isAlive() (odd
 * states), with a countdown after each check. While the arc reports isSelected(), progression is
 * frozen and waitingDone is set. finished is set only in state 10.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.OverlayRenderer;
import app.engine.RepairModifier;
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
import app.scene.Building2;
import app.scene.Placement;
import app.scene.PathSource;
import app.scene.ProximityTrigger;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.HeavyWalkerUnit;
import app.units.Pedestrian2;
import app.units.PedestrianAssets;
import app.units.PunisherUnit;
import app.units.TripodWalker;
import app.units.Vehicle;
import ai.BulletSystem;
import ai.CameraRig;
import ai.Flocking;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class TriompheScene implements MissionStep
{
    /**
     * Flocking groups, one per spawn-point and destination pair. Each is built in onSizeChanged
     * with its own leader unit and is driven by the wave states in onFrameTimed.
     */
    private Flocking w4Militia1;
    private Flocking w4Tank2;
    private Flocking w4Militia2;
    private Flocking w4Tank3;
    private Flocking w5Tank1;
    private Flocking w5Armor1;
    private Flocking w5Militia1;
    private Flocking w5Armor2;
    private Flocking w5Militia2;
    private Flocking w5Armor3;
    private Flocking w5Tank2;
    /**
     * Polled only in state 100, to start the waves.
     */
    private ProximityTrigger trigger;
    /**
     * Camera rig fed by tilt and touch input; its isActive() alone makes isSuccessful() true.
     */
    private CameraRig sceneGraph;
    private Camera camera;
    /**
     * Built in onSizeChanged; the group factories and every frame depend on it.
     */
    WorldRenderer world;
    private EffectManager resources;
    private OverlayRenderer effects;
    
    private TouchControls hud;
    /**
     * Traffic system that holds the path slots and spawned vehicles; its weapons advance every
     * frame.
     */
    private BulletSystem mapRenderer;
    /**
     * The arc building. Every group's flocking receives its position, and while it reports
     * isSelected() the waves stop advancing.
     */
    private Building2 arc;
    
	private Flocking w1Tank1;
    private Flocking w1Armor1;
    private Flocking w1Militia1;
    private Flocking w1Militia2;
    private Flocking w2Armor1;
    private Flocking w2Armor2;
    private Flocking w2Armor3;
    /**
     * The escort and reserve groups share spawn names with wave one, but they are separate
     * instances with their own leaders and are activated in later waves.
     */
    private Flocking w1TankEscort;
    private Flocking w1ArmorEscort;
    private Flocking w1MilitiaEscort;
    private Flocking w1MilitiaReserve;
    private Flocking w3Armor2;
    private Flocking w3Tank2;
    private Flocking w4Tank1;

    private CollisionRegistry entities = new CollisionRegistry();
    
    /**
     * Replaced in onSizeChanged by a matrix built from the light placement's X and Z.
     */
    Matrix4 lightVector = new Matrix4();
    
    /**
     * Set only by state 10 and never cleared, so the step stays finished.
     */
    private boolean finished = false;
    /**
     * Set whenever the arc is found selected, and never cleared.
     */
    private boolean waitingDone = false;
    
    /**
     * 100 waits for the trigger, and 0 to 10 run the waves, with even states activating and odd
     * states waiting. A value with no case does nothing.
     */
    private int state = 100;
    /**
     * Countdown after each wave check, in deltaTime's units. The switch runs only once the timer
     * is at or below zero.
     */
    private float timer = 0;
    
    public TriompheScene()
    {
        
    }
    
   
    /**
     * Spawns a tripod walker leader at the from marker, using that marker's height as speed. It
     * wraps the leader in a Flocking anchored there that heads for the to marker and the arc's
     * position. The flocking is updated once before it joins the world's dynamic list. The
     * leader's five state flags are cleared so the group waits until it is activated. Both names
     * must resolve to SceneRef structures, or the cast throws.
     */
    private Flocking createArmorGroup(String from, String to, Building2 arc)
    {
        SceneRef f = (SceneRef) world.getStructure(from);
        SceneRef t = (SceneRef) world.getStructure(to);
        
        TripodWalker leader = new TripodWalker(false, false, true);
        leader.setSpeed(f.getHeight());
        leader.setTarget(f.getTransform());
        world.registerParts(leader);
        
        Flocking maker = new Flocking(f.getTransform(), false);
        maker.setOwner(leader);
        maker.setPositions(t.getTransform(), arc.getPosition());
        maker.setOwner(leader);
        maker.update();
        world.addDynamic(maker);
        
        leader.setStates(false, false, false, false, false);
        
        return maker;
    }
    
    /**
     * Same as the armor group, but led by a heavy walker and with the Flocking flag set to true.
     */
    private Flocking createTankGroup(String from, String to, Building2 arc)
    {
        SceneRef f = (SceneRef) world.getStructure(from);
        SceneRef t = (SceneRef) world.getStructure(to);
        
        HeavyWalkerUnit leader = new HeavyWalkerUnit(false, false, false);
        leader.setSpeed(f.getHeight());
        leader.setTarget(f.getTransform());
        world.registerParts(leader);
        
        Flocking maker = new Flocking(f.getTransform(), true);
        maker.setOwner(leader);
        maker.setPositions(t.getTransform(), arc.getPosition());
        maker.setOwner(leader);
        maker.update();
        world.addDynamic(maker);
        
        leader.setStates(false, false, false, false, false);
        
        return maker;
    }
    
    /**
     * Same as the armor group, but led by a pedestrian, and the flocking is slowed before its
     * owner is set.
     */
    private Flocking createMilitiaGroup(String from, String to, Building2 arc)
    {
        SceneRef f = (SceneRef) world.getStructure(from);
        SceneRef t = (SceneRef) world.getStructure(to);
        
        Pedestrian2 leader = new Pedestrian2(false, false);
        leader.setSpeed(f.getHeight());
        leader.setTarget(f.getTransform());
        world.registerParts(leader);
        
        Flocking maker = new Flocking(f.getTransform(), false);
        maker.slowDown();
        maker.setOwner(leader);
        maker.setPositions(t.getTransform(), arc.getPosition());
        maker.setOwner(leader);
        maker.update();
        world.addDynamic(maker);
        
        leader.setStates(false, false, false, false, false);
        
        return maker;
    }
    
    @Override
    public final void onFrame(GL11 gl, float deltaTime)
    {
    }

    @Override
    public final void onFrameTimed(GL11 gl, float deltaTime, long duration)
    {
    	// A negative deltaTime skips the frame, drawing included.
    	if(deltaTime < 0)
    		return;
    	
        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
        GlColor.setColor(1, 1, 1);

        // task progression
        if (arc.isSelected())
        {
            // With the arc selected, success is flagged and both the timer and the state machine
            // are left untouched for this frame.
            waitingDone = true;
        }
        else
        { 
            // Example: a timer of 10000 with a deltaTime of 20 takes 500 frames. The frame that
            // drives it to or below zero only subtracts, and the switch runs on the next frame.
            if (timer > 0)
            {
                timer -= deltaTime;
            }
            else
            {
                    // At most one case runs per frame. Each activation state moves straight to its
                    // wait state, so every activation block runs exactly once.
                    switch(state)
                    {
                        // Wave one starts: its four groups are activated together with the eight
                        // militia groups, which include the wave-four and wave-five militia.
                        case 0:
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1Armor1.activate();
                            w1Tank1.activate();
                            
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            
                            w4Militia1.activate();
                            w4Militia2.activate();
                            w5Militia1.activate();
                            w5Militia2.activate();
                            
                            state = 1;
                        break;
                        
                        case 1:
                        
                            // Advances only when all four wave-one groups return true from
                            // isAlive(), and then waits out a 10000-unit countdown before the next
                            // wave.
                            if (w1Armor1.isAlive() 
                                    && w1Militia1.isAlive()
                                    && w1Militia2.isAlive()
                                    && w1Tank1.isAlive())
                            {
                                state = 2;
                                timer = 10000;
                            }
                        
                        break;
                        
                        // w2
                        case 2:
                        
                            // Through getOwner(), the previous wave's leaders and the eight
                            // militia leaders are set to a state with only the third flag on.
                            w1Militia1.getOwner().setStates(false, false, true, false, false);
                            w1Militia2.getOwner().setStates(false, false, true, false, false);
                            w1Armor1.getOwner().setStates(false, false, true, false, false);
                            w1Tank1.getOwner().setStates(false, false, true, false, false);
                            
                            w1Militia1.getOwner().setStates(false, false, true, false, false);
                            w1Militia2.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaEscort.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaReserve.getOwner().setStates(false, false, true, false, false);
                            
                            w4Militia1.getOwner().setStates(false, false, true, false, false);
                            w4Militia2.getOwner().setStates(false, false, true, false, false);
                            w5Militia1.getOwner().setStates(false, false, true, false, false);
                            w5Militia2.getOwner().setStates(false, false, true, false, false);
                        
                            // Next, the three wave-two armor groups start and the militia groups
                            // are activated again.
                            w2Armor1.activate();
                            w2Armor2.activate();
                            w2Armor3.activate();
                            
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            
                            w4Militia1.activate();
                            w4Militia2.activate();
                            w5Militia1.activate();
                            w5Militia2.activate();
                            
                            state = 3;
                        break;
                        
                        case 3:
                        
                            // All three wave-two armor groups must return true from isAlive() to
                            // move on.
                            if (w2Armor1.isAlive() 
                                    && w2Armor2.isAlive()
                                    && w2Armor3.isAlive())
                            {
                                state = 4;
                                timer = 10000;
                            }
                        
                        break;
                        
                        // w3
                        case 4:
                            // The wave-two leaders and the militia leaders switch to the
                            // third-flag state before wave three starts.
                            w2Armor1.getOwner().setStates(false, false, true, false, false);
                            w2Armor2.getOwner().setStates(false, false, true, false, false);
                            w2Armor3.getOwner().setStates(false, false, true, false, false);
                            
                            w1Militia1.getOwner().setStates(false, false, true, false, false);
                            w1Militia2.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaEscort.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaReserve.getOwner().setStates(false, false, true, false, false);
                            
                            w4Militia1.getOwner().setStates(false, false, true, false, false);
                            w4Militia2.getOwner().setStates(false, false, true, false, false);
                            w5Militia1.getOwner().setStates(false, false, true, false, false);
                            w5Militia2.getOwner().setStates(false, false, true, false, false);
                        
                            // Wave three is the two w3 groups plus the four escort and reserve
                            // groups, which reuse wave-one spawn markers.
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            w3Armor2.activate();
                            w3Tank2.activate();
                            w1ArmorEscort.activate();
                            w1TankEscort.activate();
                            
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            
                            w4Militia1.activate();
                            w4Militia2.activate();
                            w5Militia1.activate();
                            w5Militia2.activate();
                            
                            state = 5;
                        break;
                        
                        case 5:
                        
                            // Checks six groups, including the escort and reserve groups activated
                            // in state 4.
                            if (w1ArmorEscort.isAlive() 
                                    && w1MilitiaEscort.isAlive()
                                    && w1MilitiaReserve.isAlive()
                                    && w1TankEscort.isAlive()
                                    && w3Armor2.isAlive()
                                    && w3Tank2.isAlive())
                            {
                                state = 6;
                                timer = 10000;
                            }
                            
                        break;
                            
                        // w4
                        case 6:
                        
                            // The wave-three, escort and reserve leaders, followed by the militia
                            // leaders, take the third-flag state.
                            w1MilitiaEscort.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaReserve.getOwner().setStates(false, false, true, false, false);
                            w3Armor2.getOwner().setStates(false, false, true, false, false);
                            w3Tank2.getOwner().setStates(false, false, true, false, false);
                            w1ArmorEscort.getOwner().setStates(false, false, true, false, false);
                            w1TankEscort.getOwner().setStates(false, false, true, false, false);
                            
                            w1Militia1.getOwner().setStates(false, false, true, false, false);
                            w1Militia2.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaEscort.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaReserve.getOwner().setStates(false, false, true, false, false);
                            
                            w4Militia1.getOwner().setStates(false, false, true, false, false);
                            w4Militia2.getOwner().setStates(false, false, true, false, false);
                            w5Militia1.getOwner().setStates(false, false, true, false, false);
                            w5Militia2.getOwner().setStates(false, false, true, false, false);
                        
                            // Wave four is three tank groups and its two militia groups; the
                            // militia are activated again below.
                            w4Tank1.activate();
                            w4Tank2.activate();
                            w4Tank3.activate();
                            w4Militia1.activate();
                            w4Militia2.activate();
                            
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            
                            w4Militia1.activate();
                            w4Militia2.activate();
                            
                            w5Militia1.activate();
                            w5Militia2.activate();
                            
                            state = 7;
                        break;
                        
                        case 7:
                        
                            // All five wave-four groups must return true from isAlive().
                            if (w4Militia1.isAlive() 
                                    && w4Militia2.isAlive()
                                    && w4Tank1.isAlive()
                                    && w4Tank2.isAlive()
                                    && w4Tank3.isAlive())
                            {
                                state = 8;
                                timer = 10000;
                            }
                        
                        break;
                        
                        // w5
                        case 8:
                        
                            // The wave-four and militia leaders take the third-flag state before
                            // wave five.
                            w4Tank1.getOwner().setStates(false, false, true, false, false);
                            w4Tank2.getOwner().setStates(false, false, true, false, false);
                            w4Tank3.getOwner().setStates(false, false, true, false, false);
                            w4Militia1.getOwner().setStates(false, false, true, false, false);
                            w4Militia2.getOwner().setStates(false, false, true, false, false);
                            
                            w1Militia1.getOwner().setStates(false, false, true, false, false);
                            w1Militia2.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaEscort.getOwner().setStates(false, false, true, false, false);
                            w1MilitiaReserve.getOwner().setStates(false, false, true, false, false);
                            w4Militia1.getOwner().setStates(false, false, true, false, false);
                            w4Militia2.getOwner().setStates(false, false, true, false, false);
                            w5Militia1.getOwner().setStates(false, false, true, false, false);
                            w5Militia2.getOwner().setStates(false, false, true, false, false);
                            
                            // Wave five activates all seven of its groups together with the
                            // militia.
                            w5Armor1.activate();
                            w5Armor2.activate();
                            w5Armor3.activate();
                            w5Militia1.activate();
                            w5Militia2.activate();
                            w5Tank1.activate();
                            w5Tank2.activate();
                            w1Militia1.activate();
                            w1Militia2.activate();
                            w1MilitiaEscort.activate();
                            w1MilitiaReserve.activate();
                            w4Militia1.activate();
                            w4Militia2.activate();
                            w5Militia1.activate();
                            w5Militia2.activate();
                            
                            state = 9;
                        break;
                        
                        case 9:
                        
                            // The last check covers all seven wave-five groups.
                            if (w5Armor1.isAlive() 
                                    && w5Armor2.isAlive()
                                    && w5Armor3.isAlive()
                                    && w5Militia1.isAlive()
                                    && w5Militia2.isAlive()
                                    && w5Tank1.isAlive()
                                    && w5Tank2.isAlive())
                            {
                                state = 10;
                                // A timer of zero means state 10 runs on the very next frame, with
                                // no pause.
                                timer = 0;
                            }
                        
                        break;
                        
                        case 10:
                        
                            // State 10 is never left, so finished stays true from here on.
                            finished = true;
                        
                        break;
                        
                        case 100:

                            // Until trigger1 fires, no wave starts. The timer stays at its initial
                            // zero, so this check runs on every frame.
                            if (trigger.isTriggered())
                                state = 0;
                        
                        break;
                    
                    }
            }
        }
        
        // Traffic weapons, rig input, the world update, effects and the HUD run every frame,
        // whatever the wave state.
        mapRenderer.updateWeapons(deltaTime);

        // Tilt is applied first, then stick steering. The three held buttons drive enabled,
        // reverse and handbrake.
        sceneGraph.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
        sceneGraph.steer(hud.getSteerX(), hud.getSteerY());
        sceneGraph.setEnabled(hud.isFireHeld());
        sceneGraph.setReverse(hud.isAltHeld());
        sceneGraph.setHandbrake(hud.isThirdHeld());
        
        world.update(deltaTime, camera);
        
        // Effects advance, the scene renders through the delegate with the light matrix, and then
        // effects and finally the HUD are drawn over it.
        resources.update(deltaTime);
        effects.renderFrame(gl, camera, lightVector);
        resources.draw(gl, camera);

        hud.draw(gl, deltaTime);
    }
    
    @Override
    public final void onViewport(GL11 gl, int width, int height)
    {
        
    }

    @Override
    public final boolean isFinished()
    {
        return finished;
    }

    @Override
    public final void onSizeChanged(GL11 gl, int width, int height)
    {        
        // This call uses the new surface size, unlike the per-frame setup; all scene construction
        // follows it.
        GlSetup.setupState(gl, width, height);

        // Bounds come from the bv file in the triomphe map folder.
        BoundingBox box = new BoundingBox("maps/triomphe/bv");
        
        world = new WorldRenderer(entities, box, false, false, false, false);
        resources = EffectManager.getInstance();
        
        PedestrianAssets.load();
        
        // The rig must exist before it becomes the world's environment and before the traffic
        // system takes it.
        sceneGraph = new CameraRig();
        world.setEnvironment(sceneGraph);
        
        resources.load();
        
        mapRenderer = new BulletSystem(world, sceneGraph);
        
        camera = sceneGraph.getCamera();
        
        // The camera projection is drawn while the projection matrix is current, and then
        // modelview is restored.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        camera.draw(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        // Both map layers and the zone load before any structure lookup below.
        world.loadMap(gl, "maps/triomphe", "map");
        world.loadMap(gl, "maps/triomphe", "mission");
        world.loadZone("maps/triomphe");
        
        Placement light = (Placement) world.getStructure("light");
        lightVector = new Matrix4(light.getX(), light.getZ());
        
        effects = new RendererDelegate(this);
        
        hud = new TouchControls(gl, width, height, false);

        // EMP hits on walkers and heavy walkers use a RepairModifier, and the punisher gets
        // entries for bubble and beam.
        world.getSpawner().setDamage(WeaponType.EMP, UnitType.WALKER, new RepairModifier());
        world.getSpawner().setDamage(WeaponType.EMP, UnitType.HEAVYWALKER, new RepairModifier());
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.PUNISHER, new SpeedModifier(15));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.PUNISHER, new DifficultyScaler(0.75f));
    
        // buildings
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.BUILDING, new SpeedModifier(5));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.BUILDING, new DifficultyScaler(0.1f));
        world.getSpawner().setDamage(WeaponType.GATLINGBEAM, UnitType.BUILDING, new DifficultyScaler(0.05f));
        
        // The player unit is a punisher placed at the player marker with the marker's height as
        // speed; the rig follows it.
        PunisherUnit punisher = new PunisherUnit(false, true);
        world.registerParts(punisher);
        punisher.setTarget(((SceneRef)world.getStructure("player")).getTransform());
        punisher.setSpeed(((SceneRef)world.getStructure("player")).getHeight());
        sceneGraph.setTarget(punisher);

        //mission Setup
        arc = (Building2)world.getStructure("arc");
        // arc must be assigned before the group factories below, because each one reads its
        // position.
        trigger = (ProximityTrigger) world.getStructure("trigger1");
        
        // Every group must be built here, because once the trigger fires onFrameTimed calls each
        // of them without null checks.
        w1Militia1 = createMilitiaGroup("w1_mil1", "t2", arc);
        w1Tank1 = createTankGroup("w1_tank1", "t3", arc);
        w1Armor1 = createArmorGroup("w1_armor1", "t6", arc);
        w1Militia2 = createMilitiaGroup("w1_mil2", "t7", arc);
        
        w2Armor1 = createArmorGroup("w2_armor1", "t3", arc);
        w2Armor2 = createArmorGroup("w2_armor2", "t5", arc);
        w2Armor3 = createArmorGroup("w2_armor3", "t7", arc);

        // The escort and reserve groups reuse wave-one spawn names, so their leaders start at the
        // same markers as wave one; the reserve heads for t7 instead of t2.
        w1MilitiaEscort = createMilitiaGroup("w1_mil1", "t2", arc);
        w1TankEscort = createTankGroup("w1_tank1", "t3", arc);
        w1ArmorEscort = createArmorGroup("w1_armor1", "t6", arc);
        w1MilitiaReserve = createMilitiaGroup("w1_mil1", "t7", arc);
        
        w3Armor2 = createArmorGroup("w3_armor2", "t4", arc);
        w3Tank2 = createTankGroup("w3_tank2", "t8", arc);
        
        w4Tank1 = createTankGroup("w4_tank1", "t2", arc);
        w4Militia1 = createMilitiaGroup("w4_mil1", "t3", arc);
        w4Tank2 = createTankGroup("w4_tank2", "t5", arc);
        w4Militia2 = createMilitiaGroup("w4_mil2", "t6", arc);
        w4Tank3 = createTankGroup("w4_tank3", "t8", arc);
		        
        w5Tank1 = createTankGroup("w5_tank1", "t1", arc);
        w5Armor1 = createArmorGroup("w5_armor1", "t3", arc);
        w5Militia1 = createMilitiaGroup("w5_mil1", "t4", arc);
        w5Armor2 = createArmorGroup("w5_armor2", "t5", arc);
        w5Militia2 = createMilitiaGroup("w5_mil2", "t6", arc);
        w5Armor3 = createArmorGroup("w5_armor3", "t7", arc);
        w5Tank2 = createTankGroup("w5_tank2", "t9", arc);
                
        // traffic
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic1")).getPath());
        // Four path slots, with eight vehicles that always spawn.
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic2")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic3")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic4")).getPath());
        
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        
        // Fast mode adds one vehicle with its third flag set, one with its first flag set, and
        // four plain ones.
        if (GameSettings.fastMode)
        {
        	mapRenderer.spawn(new Vehicle(false, false, true, false, true));
            mapRenderer.spawn(new Vehicle(false, false, false, false, true));
            mapRenderer.spawn(new Vehicle(false, false, false, false, true));
            mapRenderer.spawn(new Vehicle(false, false, false, false, true));
            mapRenderer.spawn(new Vehicle(false, false, false, false, true));
            mapRenderer.spawn(new Vehicle(true, false, false, false, true));
        }
        
        mapRenderer.updateBullets();
    }

    @Override
    public final boolean isSuccessful()
    {
        // True when the arc is selected or the rig is active, independent of finished.
        return waitingDone || sceneGraph.isActive();
    }

    @Override
    public final void onStart()
    {
        // Drops pending touches and resets the HUD, which exists only after onSizeChanged.
        TouchDispatcher.getInstance().clear();
        hud.reset();
    }

    @Override
    public final void onStop()
    {
        MusicPlayer.getInstance().play("music/civilian1", "music/alien1");
    }
}
