/*
 * Keeps the world's scene objects and answers visibility, drawing and hit queries on them. loadMap
 * builds each map object from its type name, and registerParts files its parts into four spatial
 * indexes (visibility, weapon hits, position probes, interaction) and two queues. Each update
 * advances controllers and movers, moves the camera rig, regathers candidates near the camera
 * every other frame and frustum-culls them into visibleObjects, which the render passes then walk.
 * setEnvironment must be called before update.
 */
package app.engine;

import android.opengl.Visibility;

import ai.CameraRig;
import ai.Controller;

import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import io.FileSystem;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.Primitive;
import app.graphics.math.SpatialIndex;
import app.graphics.math.TriangleMesh;
import app.graphics.math.Vec3;
import app.scene.Ground2;
import app.scene.TerrainTile;
import app.scene.Ground;
import app.scene.GroundTile;
import app.scene.Decal;
import app.scene.Facade;
import app.scene.House;
import app.scene.Building;
import app.scene.CollapsingProp;
import app.scene.Tree;
import app.scene.Water;
import app.scene.Water2;
import app.scene.Placement;
import app.scene.Metro;
import app.scene.Prop;
import app.scene.Prop4;
import app.scene.BreakableProp;
import app.scene.Prop3;
import app.scene.Prop2;
import app.scene.WaterProp;
import app.scene.ShieldWall;
import app.scene.Barricade;
import app.scene.Statue;
import app.scene.PathSource;
import app.scene.SceneRef;
import app.scene.ProximityTrigger;
import app.scene.AirObstacle;
import app.scene.Block2;
import app.scene.Block;
import app.scene.Building2;
import app.scene.Monument;
import app.scene.PyramidCutscene;
import app.scene.ShadowLandmark;
import app.scene.Landmark4;
import app.scene.Building3;
import app.scene.Windmill;
import app.scene.Windmill2;
import app.scene.Landmark;
import app.scene.Building4;
import app.scene.Landmark5;
import app.scene.Landmark2;
import app.scene.Landmark3;
import app.scene.GradientLandmark;
import app.units.CrowdArea;
import app.units.UnitSpawner;
import app.units.UnitSpawner2;
import app.units.ProximityMine;
import app.units.Vehicle2;
import com.telrafen.mission.GameSettings;
import java.util.HashMap;
import javax.microedition.khronos.opengles.GL11;

public final class WorldRenderer {
    /**
     * Set by every constructor call, so getInstance returns the most recently built renderer, or
     * null before any is built.
     */
    private static WorldRenderer instance = null;

    /**
     * Movers taken from registered parts' getTurret; update calls moveTo on each one whose isIdle
     * returns true.
     */
    private LinkedQueue decalTree = new LinkedQueue();

    /**
     * Controllers added through addDynamic; update advances each one except the one owning the
     * camera's target.
     */
    private LinkedQueue dynamicObjects = new LinkedQueue();

    /**
     * Vehicles taken from getCrew; this class only fills the queue and hands it out through
     * getOverlayTree.
     */
    private LinkedQueue overlayTree = new LinkedQueue();

    /**
     * Map objects that are Controllers, collected as loadMap builds them.
     */
    private LinkedQueue solidTree = new LinkedQueue();

    /**
     * Labeled map objects keyed by label; a later object with the same label replaces the earlier
     * one.
     */
    private HashMap structuresByName = new HashMap();

    /**
     * Candidate count from the last mainTree traversal; update zeroes it before traversing and
     * then uses it as the number of filled slots in renderables and sphereData.
     */
    int instanceCount = 0;

    private int visibleTotal = 0;

    /**
     * Candidate slots; entry i pairs with the sphere at sphereData[4*i] to sphereData[4*i+3], and
     * the values in visibleIndices point back into this array.
     */
    Effect[] renderables = new Effect[500];

    /**
     * Four floats per sphere (centre x, y, z and radius) as Visibility.frustumCullSpheres reads
     * them, so 2000 floats cover the same 500 slots as renderables.
     */
    float[] sphereData = new float[2000];

    /**
     * Indices of the candidates that passed the frustum test, written by frustumCullSpheres.
     */
    private int[] visibleIndices = new int[500];

    /**
     * Objects that survived culling in the last update; only the first visibleTotal entries are
     * current, and every render pass walks exactly those.
     */
    private Effect[] visibleObjects = new Effect[500];

    private CollisionRegistry renderContext = null;

    /**
     * Camera rig from setEnvironment; distanceSquaredTo, checkClearance and fast-mode renderFull
     * also dereference it.
     */
    private CameraRig environment = null;

    /**
     * Zone mesh read by loadZone; while it is null, checkClearance and isClear both report clear.
     */
    private TriangleMesh zoneCollision = null;

    private boolean shadowed = false;

    private boolean night = false;

    private boolean highDetail = false;

    private MeshBuffer skyDome = null;

    private Texture skyBackdrop = null;

    /**
     * Alpha of the sky dome that renderFull draws over the scene when fast mode is on.
     */
    private float blendAlpha = 0.15f;

    DamageTable spawner = null;

    private CollisionTable heightProbe = null;

    private SpatialIndex mainTree;

    private SpatialIndex hitTree;

    private SpatialIndex targetTree;

    private SpatialIndex interactTree;

    /**
     * Starts at 1e9, which getMaxRange returns until placeObject first casts.
     */
    private float lastHitDistance = 1.0E9f;

    /**
     * Scratch point and direction that checkClearance reuses on every call rather than allocating
     * new ones.
     */
    private Vec3 scratchPoint = new Vec3();

    private Direction scratchDirection = new Direction();

    /**
     * Set up in the constructor as rotations of plus and minus 20 degrees about the Y axis, for
     * checkClearance's two side probes.
     */
    private Matrix4 rotatePositive = new Matrix4();

    private Matrix4 rotateNegative = new Matrix4();

    /**
     * Radius around the camera that is searched for render candidates; the constructor sets it to
     * 64, 14 or 12 by detail level.
     */
    private float cullDistance = 12.0f;

    /**
     * Query helpers reused on every call; each query method first sets its helper's source, weapon
     * or object, while the two culling helpers used by update are never reconfigured.
     */
    private UnitFilter2 sphereProbe = new UnitFilter2(this);

    private TargetFilter rayProbe = new TargetFilter(this);

    private HitListener sweepProbe = new HitListener(this);

    private ObjectFilter pointProbe = new ObjectFilter(this);

    private UnitFilter altProbe = new UnitFilter(this);

    private ActiveFilter cullCamera = new ActiveFilter(this);

    private ParticleCollector cullFrustum = new ParticleCollector(this);

    /**
     * Counts updates so that candidate rebuilds alternate; when the short wraps from 32767 to
     * -32768, -32768 % 2 is 0 and -32767 % 2 is -1, so the even/odd alternation continues.
     */
    private short frameCounter = 0;

    /**
     * Registers itself as the shared instance and picks the cull radius, with highDetail taking
     * precedence over mediumDetail. It then loads the sky mesh and texture and creates four empty
     * spatial indexes over the same bounds.
     */
    public WorldRenderer(CollisionRegistry collision, BoundingBox bounds, boolean shadows, boolean night, boolean highDetail, boolean mediumDetail) {
        this.renderContext = collision;
        instance = this;
        this.shadowed = shadows;
        this.night = night;
        this.highDetail = highDetail;
        if (highDetail) {
            this.cullDistance = 64.0f;
        } else if (mediumDetail) {
            this.cullDistance = 14.0f;
        } else {
            this.cullDistance = 12.0f;
        }
        this.skyDome = BufferPool.getInstance().getMesh("misc/sky");
        this.skyBackdrop = ModelCache.getInstance().load("misc/sky");
        this.rotatePositive.setIdentity();
        this.rotatePositive.rotate(20.0f, 0.0f, 1.0f, 0.0f);
        this.rotateNegative.setIdentity();
        this.rotateNegative.rotate(-20.0f, 0.0f, 1.0f, 0.0f);
        this.spawner = new DamageTable();
        this.heightProbe = new CollisionTable();
        this.mainTree = new SpatialIndex(bounds);
        this.hitTree = new SpatialIndex(bounds);
        this.targetTree = new SpatialIndex(bounds);
        this.interactTree = new SpatialIndex(bounds);
    }

    public static WorldRenderer getInstance() {
        return instance;
    }

    /**
     * Delegates to the camera rig and throws NullPointerException if setEnvironment has not been
     * called.
     */
    public final float distanceSquaredTo(Vec3 point) {
        return this.environment.distanceSquaredTo(point);
    }

    /**
     * Searches targetTree within range of origin for a part that pointProbe accepts for self and
     * returns the CollisionTable's resolution against that part, or 0 when nothing is found.
     */
    public final float probeHeight(Target self, Vec3 origin, float range) {
        this.pointProbe.setObject(self);
        if (this.targetTree.query(this.pointProbe, origin, range)) {
            return this.heightProbe.resolveCollision(self, (Target) this.targetTree.getHit());
        }
        return 0.0f;
    }

    // Returns 0 when a target was hit and damaged, 1 when nothing was damaged, 2 when the hit was blocked.
    public final int placeObject(Ship source, WeaponType weapon, Vec3 origin, Direction direction, float range) {
        // Casts along direction through hitTree; the returned distance is stored even when nothing
        // is hit, so getMaxRange always reflects the latest cast.
        this.rayProbe.configure(source, weapon);
        this.lastHitDistance = this.hitTree.castRay(this.rayProbe, origin, direction, range);
        Ship target = (Ship) this.hitTree.getHit();
        if (target != null) {
            Modifier damage = this.spawner.getDamage(weapon, target);
            if (damage != null) {
                // The pair check runs only after a damage entry is found, so a blocked pair
                // returns 2 with no spawn or damage, while a target with no damage entry returns
                // 1; spawn gets the hit distance before the modifier is applied.
                if (DamageTable.areBothRafaleOrTiger(source, target)) {
                    return 2;
                }
                target.spawn(origin, direction, this.lastHitDistance);
                damage.apply(target);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Advances controllers and movers with the camera position as focus, moves the camera, then
     * refreshes visibleObjects; a negative delay returns before anything changes, including the
     * frame counter.
     */
    public final void update(float delay, Camera view) {
        int activeCount;
        if (delay < 0.0f) {
            return;
        }
        Vec3 focus = this.environment.getPosition();
        this.dynamicObjects.resetCursor();
        while (this.dynamicObjects.hasNext()) {
            Controller controller = (Controller) this.dynamicObjects.next();
            if (controller.getOwner() != this.environment.getTarget()) {
                controller.update(delay, focus);
            }
        }
        this.decalTree.resetCursor();
        while (this.decalTree.hasNext()) {
            Mover projectile = (Mover) this.decalTree.next();
            if (projectile.isIdle()) {
                projectile.moveTo(delay, focus);
            }
        }
        this.environment.updateCamera(delay);
        // The candidate set is rebuilt every other frame.
        if (this.frameCounter % 2 == 0) {
            this.instanceCount = 0;
            Vec3 visionCenter = this.environment.getPosition();
            this.mainTree.traverse(this.cullCamera, this.cullFrustum, visionCenter, this.cullDistance);
            activeCount = this.instanceCount;
        } else {
            // Odd frames keep the previous candidates and spheres but still cull them against this
            // frame's view matrix, so an object entering range can appear one frame late.
            activeCount = this.instanceCount;
        }
        float[] matrices = view.getMatrix().getElements();
        // frustumCullSpheres tests activeCount spheres against the matrix, writes the indices of
        // the visible ones into visibleIndices (capacity activeCount) and returns how many it
        // wrote; for example, 120 candidates with 45 on screen leave activeCount at 45.
        activeCount = Visibility.frustumCullSpheres(matrices, 0, this.sphereData, 0, activeCount, this.visibleIndices, 0, activeCount);
        for (int i = 0; i < activeCount; i++) {
            this.visibleObjects[i] = this.renderables[this.visibleIndices[i]];
        }
        this.visibleTotal = activeCount;
        this.frameCounter = (short) (this.frameCounter + 1);
    }

    /**
     * Configures rayProbe as placeObject does and gives sweepProbe the weapon, then walks hitTree
     * around origin within range instead of casting one ray; it returns nothing and leaves
     * lastHitDistance unchanged.
     */
    public final void collideStep(Ship source, WeaponType weapon, Vec3 origin, float range) {
        this.rayProbe.configure(source, weapon);
        this.sweepProbe.setWeapon(weapon);
        this.hitTree.traverse(this.rayProbe, this.sweepProbe, origin, range);
    }

    /**
     * Files each non-null part into its own container: the hull into mainTree by getArea; the gun,
     * engine and sensor into hitTree, targetTree and interactTree by getTerrain; the turret and
     * crew into queues. Each tree entry records isAlive at insertion time, and each getter is
     * called up to three times per part.
     */
    public final void registerParts(ObjectParts collidable) {
        if (collidable.getHull() != null) {
            boolean solid = collidable.getHull().isAlive();
            this.mainTree.insert(new Primitive(collidable.getHull(), collidable.getHull().getArea(), solid));
        }
        if (collidable.getTurret() != null) {
            this.decalTree.add(collidable.getTurret());
        }
        if (collidable.getGun() != null) {
            boolean solid2 = collidable.getGun().isAlive();
            this.hitTree.insert(new Primitive(collidable.getGun(), collidable.getGun().getTerrain(), solid2));
        }
        if (collidable.getEngine() != null) {
            boolean solid3 = collidable.getEngine().isAlive();
            this.targetTree.insert(new Primitive(collidable.getEngine(), collidable.getEngine().getTerrain(), solid3));
        }
        if (collidable.getSensor() != null) {
            boolean solid4 = collidable.getSensor().isAlive();
            this.interactTree.insert(new Primitive(collidable.getSensor(), collidable.getSensor().getTerrain(), solid4));
        }
        if (collidable.getCrew() != null) {
            this.overlayTree.add(collidable.getCrew());
        }
    }

    public final void setEnvironment(CameraRig camera) {
        this.environment = camera;
    }

    public final void addDynamic(Controller controller) {
        this.dynamicObjects.add(controller);
    }

    /**
     * Reads the zone mesh from zoneName plus "/zone.fl", so "city1" gives "city1/zone.fl", and
     * replaces any earlier mesh; a null name becomes "null/zone.fl" through String.valueOf.
     */
    public final void loadZone(String zoneName) {
        this.zoneCollision = new TriangleMesh();
        TriangleMesh mesh = this.zoneCollision;
        String path = new StringBuilder(String.valueOf(zoneName)).append("/zone").toString();
        DataSource source = FileSystem.openSource(new StringBuilder(String.valueOf(path)).append(".fl").toString(), true);
        mesh.load(source);
        source.close();
    }

    /**
     * Colour is reset to opaque white and the blend function to standard alpha blending before
     * each object, so one object's colour changes don't carry into the next object's onDraw.
     */
    public final void renderBlended(GL11 gl) {
        for (int i = 0; i < this.visibleTotal; i++) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            this.visibleObjects[i].onDraw(gl);
        }
    }

    /**
     * Each render method calls one hook on the current visibleObjects; the order of the passes is
     * left to the caller.
     */
    public final void renderPass(GL11 gl, Matrix4 view) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onLoadScene(gl, view);
        }
    }

    /**
     * Reads directory/name.map: a short count, then for each object a type name followed by the
     * object's own data, which draw reads from the same stream so that the next readName starts at
     * the following entry.
     */
    public final void loadMap(GL11 gl, String directory, String name) {
        String filename = new StringBuilder(String.valueOf(directory)).append("/").append(name).append(".map").toString();
        DataSource input = FileSystem.openSource(filename, true);
        short count = input.readShort();
        for (int i = 0; i < count; i++) {
            String objectType = input.readName();
            GlDrawable mesh = null;
            // Prefixes are tested in order and the first match wins, so longer prefixes must come
            // before shorter ones they start with: "prop_wall3a" gives BreakableProp while
            // "prop_wall1" gives Prop3. "up", "un" and "tr" need an exact match.
            if (objectType.startsWith("ground_")) {
                mesh = new Ground2();
            } else if (objectType.startsWith("ground")) {
                mesh = new TerrainTile();
            } else if (objectType.startsWith("chunk")) {
                mesh = new Ground();
            } else if (objectType.startsWith("mark_")) {
                mesh = new GroundTile();
            } else if (objectType.startsWith("marking")) {
                mesh = new Decal();
            } else if (objectType.startsWith("building_undes")) {
                mesh = new Facade();
            } else if (objectType.startsWith("building_bridge")) {
                mesh = new House();
            } else if (objectType.startsWith("building")) {
                mesh = new Building();
            } else if (objectType.startsWith("prop_lamp")) {
                mesh = new CollapsingProp();
            } else if (objectType.startsWith("tree")) {
                mesh = new Tree();
            } else if (objectType.startsWith("waterstill")) {
                mesh = new Water();
            } else if (objectType.startsWith("water")) {
                mesh = new Water2();
            } else if (objectType.startsWith("light")) {
                mesh = new Placement();
            } else if (objectType.startsWith("pedestrians")) {
                mesh = new CrowdArea();
            } else if (objectType.equals("up")) {
                mesh = new UnitSpawner2();
            } else if (objectType.equals("un")) {
                mesh = new UnitSpawner();
            } else if (objectType.equals("tr")) {
                mesh = new ProximityMine();
            } else if (objectType.startsWith("prop_metro")) {
                mesh = new Metro();
            } else if (objectType.startsWith("prop_fence")) {
                mesh = new Prop();
            } else if (objectType.startsWith("prop_morris")) {
                mesh = new Prop4();
            } else if (objectType.startsWith("prop_billboard")) {
                mesh = new Prop4();
            } else if (objectType.startsWith("prop_wall3")) {
                mesh = new BreakableProp();
            } else if (objectType.startsWith("prop_wall")) {
                mesh = new Prop3();
            } else if (objectType.startsWith("prop_fountain")) {
                mesh = new Prop2();
            } else if (objectType.startsWith("prop_pond")) {
                mesh = new WaterProp();
            } else if (objectType.startsWith("prop_shieldwall")) {
                mesh = new ShieldWall();
            } else if (objectType.startsWith("prop_barricade2")) {
                mesh = new Barricade(true);
            } else if (objectType.startsWith("prop_barricade")) {
                mesh = new Barricade(false);
            } else if (objectType.startsWith("prop")) {
                mesh = new BreakableProp();
            } else if (objectType.startsWith("statue")) {
                mesh = new Statue();
            } else if (objectType.startsWith("curve")) {
                mesh = new PathSource();
            } else if (objectType.startsWith("ref")) {
                mesh = new SceneRef();
            } else if (objectType.startsWith("zone")) {
                mesh = new ProximityTrigger();
            } else if (objectType.startsWith("block_eiffel")) {
                mesh = new AirObstacle();
            } else if (objectType.startsWith("block_bridge")) {
                mesh = new Block2();
            } else if (objectType.startsWith("block_quay")) {
                mesh = new Block2();
            } else if (objectType.startsWith("block")) {
                mesh = new Block();
            } else if (objectType.startsWith("lm_arc")) {
                mesh = new Building2();
            } else if (objectType.startsWith("lm_louvre1")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_louvre2")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_louvre3")) {
                mesh = new PyramidCutscene();
            } else if (objectType.startsWith("lm_louvre4")) {
                mesh = new ShadowLandmark();
            } else if (objectType.startsWith("lm_louvre5")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_decouverte3")) {
                mesh = new Landmark4();
            } else if (objectType.startsWith("lm_decouverte")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_carrousel")) {
                mesh = new Building3();
            } else if (objectType.startsWith("lm_moulin")) {
                mesh = new Windmill();
            } else if (objectType.startsWith("lm_roue")) {
                mesh = new Windmill2();
            } else if (objectType.startsWith("lm_elysee_gate")) {
                mesh = new Landmark();
            } else if (objectType.startsWith("lm_elysee_wall")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_elysee")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_notredameb")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_notredameg")) {
                mesh = new Monument();
            } else if (objectType.startsWith("lm_obelisque")) {
                mesh = new Building4();
            } else if (objectType.startsWith("lm_sacrecoeur")) {
                mesh = new Landmark5();
            } else if (objectType.startsWith("lm_defense")) {
                mesh = new Landmark2();
            } else if (objectType.startsWith("lm_montparnasse")) {
                mesh = new Landmark3();
            } else if (objectType.startsWith("lm_notredame")) {
                mesh = new GradientLandmark();
            }
            // A name that matches no branch leaves mesh null, and this call then throws
            // NullPointerException.
            mesh.draw(input, gl, directory, objectType);
            // An object can fall into more than one of the following groups and is registered in
            // each of them.
            if (mesh instanceof ObjectParts) {
                registerParts((ObjectParts) mesh);
            }
            if (mesh instanceof Labeled) {
                Labeled labeled = (Labeled) mesh;
                if (labeled.getLabel() != null) {
                    this.structuresByName.put(labeled.getLabel(), labeled);
                }
            }
            if (mesh instanceof Controller) {
                this.solidTree.add((Controller) mesh);
            }
        }
        input.close();
    }

    // Probes the zone mesh downwards at two points rotated 20 degrees to either side of the direction.
    public final boolean checkClearance(Vehicle2 vehicle, Vec3 origin, Direction direction, float distance) {
        // Only the camera's target is checked, and only once a zone mesh is loaded; every other
        // call returns true.
        if (vehicle == this.environment.getTarget() && this.zoneCollision != null) {
            this.rotatePositive.transformVector(this.scratchDirection, direction);
            this.scratchDirection.scale(distance);
            // Each probe starts at height 100 above origin's x and z, offset by the rotated
            // direction scaled to distance: with level direction (0,0,1) and distance 10, the two
            // points lie near (3.42, 100, 9.40) and (-3.42, 100, 9.40).
            this.scratchPoint.set(origin.getX(), 100.0f, origin.getZ());
            this.scratchPoint.add(this.scratchDirection);
            // A distance above 9e8 is taken as no zone surface below the point, so a miss on
            // either side fails the check.
            if (this.zoneCollision.intersectRay(this.scratchPoint, Direction.DIR_NEG_Y) > 9.0E8f) {
                return false;
            }
            this.rotateNegative.transformVector(this.scratchDirection, direction);
            this.scratchDirection.scale(distance);
            this.scratchPoint.set(origin.getX(), 100.0f, origin.getZ());
            this.scratchPoint.add(this.scratchDirection);
            if (this.zoneCollision.intersectRay(this.scratchPoint, Direction.DIR_NEG_Y) > 9.0E8f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Casts a 7-unit ray through interactTree with sphereProbe set to source, calls tick on the
     * part that was hit, and returns whether a part was hit.
     */
    public final boolean tryInteract(Combatant source, Vec3 origin, Direction direction) {
        this.sphereProbe.setUnit(source);
        this.interactTree.castRay(this.sphereProbe, origin, direction, 7.0f);
        Combatant target = (Combatant) this.interactTree.getHit();
        if (target != null) {
            target.tick();
            return true;
        }
        return false;
    }

    public final DamageTable getSpawner() {
        return this.spawner;
    }

    /**
     * Returns null for an unknown label, or for any label before loadMap has added it.
     */
    public final Labeled getStructure(String name) {
        return (Labeled) this.structuresByName.get(name);
    }

    public final void renderOpaque(GL11 gl) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onUnload(gl);
        }
    }

    /**
     * True when no zone is loaded or when a downward ray from point meets the zone within 9e8;
     * unlike checkClearance, the point is used at its own height.
     */
    public final boolean isClear(Vec3 point) {
        return this.zoneCollision == null || this.zoneCollision.intersectRay(point, Direction.DIR_NEG_Y) < 9.0E8f;
    }

    public final void renderDetails(GL11 gl, Matrix4 view) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onUnloadScene(gl, view);
        }
    }

    /**
     * Alpha testing is enabled only for this pass and is disabled again afterwards.
     */
    public final void renderAlphaTested(GL11 gl, Matrix4 view) {
        // Fragments whose alpha is below 0.05 are discarded.
        gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
        gl.glEnable(GL11.GL_ALPHA_TEST);
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onDrawScene(gl, view);
        }
        gl.glDisable(GL11.GL_ALPHA_TEST);
    }

    /**
     * Searches targetTree like probeHeight, but with source set as altProbe's excluded object, and
     * returns only whether something was found.
     */
    public final boolean canReach(Target source, Vec3 origin, float range) {
        this.altProbe.setExcluded(source);
        return this.targetTree.query(this.altProbe, origin, range);
    }

    /**
     * Uses a point query rather than a ray, so it neither spawns nor updates lastHitDistance. It
     * returns true for any hit except a blocked pair, including a hit whose getDamage is null,
     * where nothing is applied.
     */
    public final boolean trySteer(Ship source, WeaponType weapon, Vec3 origin, float range) {
        this.rayProbe.configure(source, weapon);
        boolean result = this.hitTree.query(this.rayProbe, origin, range);
        if (result) {
            Ship target = (Ship) this.hitTree.getHit();
            Modifier damage = this.spawner.getDamage(weapon, target);
            if (damage != null) {
                if (DamageTable.areBothRafaleOrTiger(source, target)) {
                    return false;
                }
                damage.apply(target);
            }
        }
        return result;
    }

    public final CollisionTable getHeightProbe() {
        return this.heightProbe;
    }

    /**
     * Fast mode adds an overlay pass before onDrawFront. Afterwards it draws the sky dome, centred
     * on the camera by translating to its position, at alpha 0.15 with depth writes off, so the
     * dome leaves the depth buffer as it was.
     */
    public final void renderFull(GL11 gl) {
        if (GameSettings.fastMode) {
            for (int i = 0; i < this.visibleTotal; i++) {
                this.visibleObjects[i].onDrawOverlay(gl);
            }
        }
        for (int i2 = 0; i2 < this.visibleTotal; i2++) {
            this.visibleObjects[i2].onDrawFront(gl);
        }
        if (GameSettings.fastMode) {
            gl.glDepthMask(false);
            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1.0f, 1.0f, 1.0f, this.blendAlpha);
            gl.glPushMatrix();
            this.environment.getPosition().glTranslate(gl);
            this.skyBackdrop.bind(gl);
            this.skyDome.draw(gl);
            gl.glPopMatrix();
            gl.glDepthMask(true);
            GlColor.applyColor(gl);
            gl.glEnable(GL11.GL_DEPTH_TEST);
        }
        // Blending is disabled on exit in both modes.
        gl.glDisable(GL11.GL_BLEND);
    }

    /**
     * Every object runs onUpdate before any object runs onDrawBack, with alpha testing at the same
     * 0.05 cutoff as renderAlphaTested around both loops.
     */
    public final void renderDecals(GL11 gl) {
        gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
        gl.glEnable(GL11.GL_ALPHA_TEST);
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onUpdate(gl);
        }
        for (int i2 = 0; i2 < this.visibleTotal; i2++) {
            this.visibleObjects[i2].onDrawBack(gl);
        }
        gl.glDisable(GL11.GL_ALPHA_TEST);
    }

    public final boolean isShadowed() {
        return this.shadowed;
    }

    public final void renderOverlay(GL11 gl) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onPreDraw(gl);
        }
    }

    public final boolean isNight() {
        return this.night;
    }

    public final LinkedQueue getOverlayTree() {
        return this.overlayTree;
    }

    public final void renderBodies(GL11 gl) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onPostDraw(gl);
        }
    }

    public final CameraRig getEnvironment() {
        return this.environment;
    }

    public final void renderBase(GL11 gl) {
        for (int i = 0; i < this.visibleTotal; i++) {
            this.visibleObjects[i].onLoad(gl);
        }
    }

    public final float getMaxRange() {
        return this.lastHitDistance;
    }
}
