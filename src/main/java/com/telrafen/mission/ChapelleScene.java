/*
 * Runs the chapelle mission step. onSizeChanged builds the world, camera rig, collision and damage
 * tables, the player tank, four target units, 46 attack units, two traffic attackers and path
 * traffic; onFrameTimed then drives them on every frame. All attack units are aimed at the first
 * of tank1, int1, int2 and int3 that is not selected, and are re-aimed only when that target
 * becomes selected. The tank1 controller's chase leader is refilled from the first unselected
 * attack unit. Success comes from all four targets being selected or from an active rig, and the
 * step finishes when no unselected attack unit remains. onSizeChanged must run before onStart or
 * any frame, because those read the fields it fills.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionAction;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.OverlayRenderer;
import app.engine.PrecisionStepper;
import app.engine.SpeedModifier;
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
import app.scene.PathSource;
import app.scene.Placement;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.HeavyWalkerUnit;
import app.units.PedestrianAssets;
import app.units.TankEntity;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.Vehicle;
import app.units.Vehicle2;
import ai.AttackBehavior;
import ai.BulletSystem;
import ai.CameraRig;
import ai.Chase;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class ChapelleScene implements MissionStep
{
    /**
     * Camera rig that takes tilt and touch input each frame and owns the camera. It is the world's
     * environment and is handed to the traffic system, and its isActive() alone makes
     * isSuccessful() true.
     */
    private CameraRig sceneGraph;
    private Camera camera;
    private EffectManager resources;
    private OverlayRenderer effects;
    
    /**
     * Built in onSizeChanged with the surface size. Each frame it is read for steering and three
     * buttons, and it is drawn after everything else.
     */
    private TouchControls hud;
    /**
     * Traffic system that holds the path slots and spawned vehicles; its weapons advance first in
     * each frame's update.
     */
    private BulletSystem mapRenderer;
    
    private CollisionRegistry entities = new CollisionRegistry();
    /**
     * Stays null until onSizeChanged, so loadUnit and every frame need that setup to have run
     * first.
     */
    WorldRenderer world = null;
    
    /**
     * Replaced in onSizeChanged by a matrix built from the light placement's X and Z, then passed
     * to the effects renderer on every frame.
     */
    Matrix4 lightVector = new Matrix4();
    
    /**
     * Set only when the leader search finds no unselected unit, and never reset.
     */
    private boolean finished = false;
    /**
     * Set by either target chain once all four target units are selected.
     */
    private boolean waitingDone = false;
    
    /**
     * Target shared by all 46 units. It is kept until it reports isSelected(), then cleared so
     * that the next unselected target is picked.
     */
    private Vehicle2 currentTarget = null;
    /**
     * Same scheme for the two traffic units, kept in its own field.
     */
    private Vehicle2 currentTargetB = null;

    /**
     * Sized 46, which is exactly the number of loadUnit calls in onSizeChanged, so the loops in
     * onFrameTimed never meet a null slot. Adding a unit name needs a larger array.
     */
    private UnitSpawner[] units = new UnitSpawner[46];
    private UnitSpawner[] traffic = new UnitSpawner[2];
    
    /**
     * The four targets, always checked in the order tank1, int1, int2, int3. The tank1 controller
     * is also the Chase whose leader gets refilled.
     */
    private UnitSpawner2 tank1;
    private UnitSpawner2 int1;
    private UnitSpawner2 int2;
    private UnitSpawner2 int3;

    public ChapelleScene()
    {
    }
    
    /**
     * Casts the named structure to UnitSpawner, which throws if the map holds another type under
     * that name. Heavy walker units also get their AttackBehavior cooldown reset. The world must
     * already be loaded.
     */
    private UnitSpawner loadUnit(String name)
    {
        UnitSpawner unit = (UnitSpawner) world.getStructure(name);
        
        if (unit.getUnit() instanceof HeavyWalkerUnit)
            ((AttackBehavior)unit.getController()).resetCooldown();
        
        return unit;
    }
    
    @Override
    public final void onFrame(GL11 gl, float deltaTime)
    {
    }

    @Override
    public final void onFrameTimed(GL11 gl, float deltaTime, long duration)
    {
    	// A negative deltaTime skips the whole frame, drawing included.
    	if(deltaTime < 0)
    		return;
    	
        GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
        GlColor.setColor(1, 1, 1);
        
        // Clearing a selected target makes the block below choose again; while the target stays
        // unselected, the units are not reassigned.
        if (currentTarget != null && currentTarget.isSelected())
            currentTarget = null;
        
        if (currentTarget == null)
        {
            // The first unselected target wins: with tank1 selected and int1 not, currentTarget
            // becomes int1. If all four are selected it stays null, waitingDone is set, and the
            // loop below hands null to every unit on each later frame.
            if (!tank1.getUnit().isSelected())
                currentTarget = tank1.getUnit();
            else if (!int1.getUnit().isSelected())
                currentTarget = int1.getUnit();
            else if (!int2.getUnit().isSelected())
                currentTarget = int2.getUnit();
            else if (!int3.getUnit().isSelected())
                currentTarget = int3.getUnit();
            else
                waitingDone = true;

            // Every unit's controller is cast to AttackBehavior, so a unit with any other
            // controller throws here.
            for (UnitSpawner unit: units)
            {
                ((AttackBehavior)unit.getController()).setTarget(currentTarget);
            }
        }
            
        // The tank1 controller must be a Chase, or this cast throws.
        Chase chase = (Chase)tank1.getController();
        // A leader is chosen only while the chase has none. Scanning from index 0 prefers the
        // earliest loaded unselected unit, starting with w1.
        if (chase.getLeader() == null)
        {
            boolean found = false;
            
            for (UnitSpawner unit: units)
            {
                if (!unit.getUnit().isSelected())
                {
                    chase.setLeader(unit.getUnit());
                    found = true;
                    break;
                }
            }
            
            // When none of the 46 units is unselected, the mission step ends.
            if (!found)
                finished = true;
        }
        
        // The same target chain as above, applied to the two traffic units.
        if (currentTargetB != null && currentTargetB.isSelected())
            currentTargetB = null;
        
        if (currentTargetB == null)
        {
            if (!tank1.getUnit().isSelected())
                currentTargetB = tank1.getUnit();
            else if (!int1.getUnit().isSelected())
                currentTargetB = int1.getUnit();
            else if (!int2.getUnit().isSelected())
                currentTargetB = int2.getUnit();
            else if (!int3.getUnit().isSelected())
                currentTargetB = int3.getUnit();
            else
                waitingDone = true;
                
            for (UnitSpawner unit: traffic)
            {
                ((AttackBehavior)unit.getController()).setTarget(currentTargetB);
            }
        }
        
        mapRenderer.updateWeapons(deltaTime);

        // Tilt is applied first, then stick steering. The three held buttons then set enabled,
        // reverse and handbrake on the rig.
        sceneGraph.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
        sceneGraph.steer(hud.getSteerX(), hud.getSteerY());
        sceneGraph.setEnabled(hud.isFireHeld());
        sceneGraph.setReverse(hud.isAltHeld());
        sceneGraph.setHandbrake(hud.isThirdHeld());
        
        world.update(deltaTime, camera);
        
        // Effects advance, the scene renders through the delegate with the light matrix, and then
        // effects and the HUD are drawn over it.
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
        // All scene setup happens here. The map bounds come from the bv file in the chapelle map
        // folder.
        BoundingBox box = new BoundingBox("maps/chapelle/bv");
        
        world = new WorldRenderer(entities, box, false, false, false, false);
        resources = EffectManager.getInstance();
        PedestrianAssets.load();
                
        // The rig must exist before it becomes the world's environment and before the traffic
        // system takes it; the camera is read from it.
        sceneGraph = new CameraRig();
        world.setEnvironment(sceneGraph);
        
        resources.load();
        
        mapRenderer = new BulletSystem(world, sceneGraph);
        
        camera = sceneGraph.getCamera();
        
        // The camera draws its projection while the projection matrix is current, and then
        // modelview is restored for later transforms.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        camera.draw(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        // Both map layers and the zone are loaded before any structure lookup below.
        world.loadMap(gl, "maps/chapelle", "map");
        world.loadMap(gl, "maps/chapelle", "mission");
        world.loadZone("maps/chapelle");
        
        Placement light = (Placement) world.getStructure("light");
        lightVector = new Matrix4(light.getX(), light.getZ());
        
        effects = new RenderDelegate(this);
        
        hud = new TouchControls(gl, width, height, false);
    
        // BLOCKED entries with weight 0 for tank against interdictor, for interdictor against
        // interdictor, and for tank against armor below.
        world.getHeightProbe().setEntry(UnitKind.TANK, UnitKind.INTERDICTOR, new WeightedTarget(CollisionAction.BLOCKED, 0));
        world.getHeightProbe().setEntry(UnitKind.INTERDICTOR, UnitKind.INTERDICTOR, new WeightedTarget(CollisionAction.BLOCKED, 0));
        
        // Damage modifiers for each weapon and unit type pair, set before any unit is loaded.
        world.getSpawner().setDamage(WeaponType.CANNON, UnitType.TANK, new SpeedModifier(20));
        world.getSpawner().setDamage(WeaponType.CANNON, UnitType.INTERDICTOR, new SpeedModifier(20));
        world.getSpawner().setDamage(WeaponType.EXPLOSION, UnitType.INTERDICTOR, new SpeedModifier(5));
    
        world.getHeightProbe().setEntry(UnitKind.TANK, UnitKind.ARMOR, new WeightedTarget(CollisionAction.BLOCKED, 0));

        world.getSpawner().setDamage(WeaponType.CANNON, UnitType.ARMOR, new SpeedModifier(2));
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.ARMOR, new SpeedModifier(5));
        world.getSpawner().setDamage(WeaponType.EXPLOSION, UnitType.ARMOR, new SpeedModifier(2));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.ARMOR, new DifficultyScaler(0.5f));
        world.getSpawner().setDamage(WeaponType.GATLINGBEAM, UnitType.ARMOR, new DifficultyScaler(0.2f));
        
        world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.TANK, new SpeedModifier(7));
        world.getSpawner().setDamage(WeaponType.BEAM, UnitType.TANK, new DifficultyScaler(0.2f));
        world.getSpawner().setDamage(WeaponType.GATLINGBEAM, UnitType.TANK, new DifficultyScaler(0.2f));
        world.getSpawner().setDamage(WeaponType.WATER, UnitType.TANK, new PrecisionStepper());
        
        // This local is the player tank and shadows the field tank1; the field is assigned from
        // the map below through this.
        TankEntity tank1 = new TankEntity(false, false);
        world.registerParts(tank1);
        // The player starts at the player marker's transform and uses the marker's height as
        // speed; the rig then follows it.
        tank1.setTarget(((SceneRef)world.getStructure("player")).getTransform());
        tank1.setSpeed(((SceneRef)world.getStructure("player")).getHeight());
        tank1.steer(135);
        sceneGraph.setTarget(tank1);
        
        this.tank1 = (UnitSpawner2) world.getStructure("tank1");
        this.int1 = (UnitSpawner2) world.getStructure("int1");
        this.int2 = (UnitSpawner2) world.getStructure("int2");
        this.int3 = (UnitSpawner2) world.getStructure("int3");
        
        // index runs from 0 to 45 across these 46 names, which matches the array size.
        int index = 0;
        units[index++] = loadUnit("w1");
        units[index++] = loadUnit("w2");
        units[index++] = loadUnit("f1");
        units[index++] = loadUnit("f2");
        units[index++] = loadUnit("f3");
        units[index++] = loadUnit("w3");
        units[index++] = loadUnit("f4");
        units[index++] = loadUnit("f5");
        units[index++] = loadUnit("f6");
        units[index++] = loadUnit("hw1");
        units[index++] = loadUnit("w4");
        units[index++] = loadUnit("w5");
        units[index++] = loadUnit("f7");
        units[index++] = loadUnit("f8");
        units[index++] = loadUnit("w6");
        units[index++] = loadUnit("hw2");
        units[index++] = loadUnit("w7");
        units[index++] = loadUnit("w8");
        units[index++] = loadUnit("f9");
        units[index++] = loadUnit("f10");
        units[index++] = loadUnit("w9");
        units[index++] = loadUnit("f11");
        units[index++] = loadUnit("w10");
        units[index++] = loadUnit("f12");
        units[index++] = loadUnit("w11");
        units[index++] = loadUnit("f13");
        units[index++] = loadUnit("f14");
        units[index++] = loadUnit("hw3");
        units[index++] = loadUnit("hw4");
        units[index++] = loadUnit("f15");
        units[index++] = loadUnit("w12");
        units[index++] = loadUnit("w13");
        units[index++] = loadUnit("w14");
        units[index++] = loadUnit("f17");
        units[index++] = loadUnit("f16");
        units[index++] = loadUnit("w16");
        units[index++] = loadUnit("w15");
        units[index++] = loadUnit("hw5");
        units[index++] = loadUnit("f18");
        
        units[index++] = loadUnit("hw6");
        units[index++] = loadUnit("hw7");
        
        units[index++] = loadUnit("w17");
        units[index++] = loadUnit("w18");
        units[index++] = loadUnit("w19");
        units[index++] = loadUnit("w20");
        units[index++] = loadUnit("w21");
        
        // The traffic attackers also go through loadUnit, so a heavy walker among them gets its
        // cooldown reset.
        traffic[0] = loadUnit("t1");
        traffic[1] = loadUnit("t2");
        
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic1")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic2")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic3")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic4")).getPath());
        mapRenderer.addSlot(((PathSource)world.getStructure("traffic6")).getPath());
        
    	// Nine vehicles always spawn. Fast mode adds six more: one with the third flag set, one
    	// with the first flag set, and four plain.
    	mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        mapRenderer.spawn(new Vehicle(false, false, false, false, true));
        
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
        // Success does not depend on finished; all four targets selected or an active rig is
        // enough.
        return waitingDone || sceneGraph.isActive();
    }

    @Override
    public final void onStart()
    {
        // Drops pending touch events and resets the HUD, which exists only after onSizeChanged.
        TouchDispatcher.getInstance().clear();
        hud.reset();
    }

    @Override
    public final void onStop()
    {
        MusicPlayer.getInstance().play("music/alien1", "music/alien1");
    }
}
