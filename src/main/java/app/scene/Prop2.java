/*
 * Manages a destructible prop with a water overlay. draw loads its textures and meshes from its
 * name, builds a mesh collider and bounding sphere, and places the water overlay slightly above
 * the prop. setFlag destroys it once, adding to the building score and spawning an explosion.
 * After that, moveTo lowers a sink offset each tick until it reaches -1, then updates the render
 * states. The render callbacks draw the intact, destroyed and water meshes, shifting them by the
 * sink offset once the prop is destroyed.
 */
package app.scene;

import app.audio.EffectManager;
import app.audio.ExplosionTimer;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Prop2 extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {

    private Texture intactModel;
    private Texture destroyedBase;
    private MeshBuffer waterModel;
    private Texture groundModel;
    private MeshBuffer propModel;
    private MeshBuffer destroyedModel;
    private MeshShape modelFile;
    private Vec3 transform = new Vec3();
    private Matrix4 propTransform = new Matrix4();
    private Matrix4 propTransform2 = new Matrix4();
    private Matrix4 waterTransform = new Matrix4();
    private Sphere bounds;
    private UnitStatus collider;
    private ExplosionTimer sway;

    /**
     * Set by setFlag and never cleared; it switches moveTo from ticking the sway timer to sinking.
     */
    private boolean destroyed = false;
    /**
     * Vertical offset for the intact and water meshes after destruction, held between 0 and -1.
     */
    private float sink = 0;

    public Prop2() {
        this.sway = new ExplosionTimer();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onLoad(GL11 gl_context) {
    }

    @Override
    public final void draw(DataSource data, GL11 gl, String mission, String name) {
        // data for model
        data.writeTo(this.propTransform);
        String meshName;

        meshName = "objects/props/props1";
        intactModel = ModelCache.getInstance().load(meshName);
        meshName = "objects/buildings/destroyed";
        destroyedBase = ModelCache.getInstance().load(meshName);
        
        // Stripping prop_ makes a name like prop_abc resolve to objects/props/abc, with the
        // _destroyed and _water meshes stored beside it.
        meshName = "objects/props/" + name.replace("prop_", "");
        propModel = BufferPool.getInstance().getMesh(meshName);
        destroyedModel = BufferPool.getInstance().getMesh(meshName + "_destroyed");
        waterModel = BufferPool.getInstance().getMesh(meshName + "_water");

        groundModel = ModelCache.getInstance().load("objects/grounds/water4");

        // data for collider
        this.propTransform.extractTranslation(transform);
        // The collision shape takes both the transform and its inverse, so this step must come
        // after propTransform has been read.
        this.propTransform.invertInto(this.propTransform2);
        modelFile = new MeshShape(meshName, this.propTransform, this.propTransform2);

        // create collider
        collider = new UnitStatus(this, modelFile, this.transform, false, -1, -1, 0, this.modelFile.getRadius());
        Vec3 center = modelFile.getCenter();
        // The sphere radius adds the centre's height to the shape radius. For example, a centre at
        // y 2 with shape radius 3 gives a sphere of radius 5 around that centre.
        bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + modelFile.getRadius());

        // The overlay works on a copy raised 0.95 in y, so propTransform itself stays unchanged.
        this.waterTransform.copyFrom(this.propTransform);
        this.waterTransform.translate(0, 0.95f, 0);
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 position) {        
        // draw destroyed model
        if (this.destroyed || this.isSelected()) {
            this.destroyedBase.bind(gl);
            gl.glPushMatrix();
            this.propTransform.multGL(gl);
            this.destroyedModel.draw(gl);
            gl.glPopMatrix();
        }
        
        // draw the object
        if (!isSelected()) {
            this.intactModel.bind(gl);
            gl.glPushMatrix();

            if (destroyed) {
                // The sink is applied before the prop transform, so it moves the prop along the y
                // axis of the current matrix rather than along the prop's own axes.
                gl.glTranslatef(0, sink, 0);
            }

            this.propTransform.multGL(gl);
            this.propModel.draw(gl);
            gl.glPopMatrix();

            this.sway.trigger(this.waterTransform);
        }
    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onUnloadScene(GL11 gl, Matrix4 position) {
        if (!isSelected()) {

            gl.glPushMatrix();
            // Unlike onLoadScene, this pass starts from the passed position matrix and applies the
            // sink after the prop transform, so here the prop moves along its own y axis.
            position.multGL(gl);
            this.propTransform.multGL(gl);
            if (destroyed) {
                gl.glTranslatef(0, sink, 0);
            }

            this.propModel.draw(gl);
            this.waterModel.draw(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final UnitType getStats() {
        return UnitType.PROP;
    }

    @Override
    public final void moveTo(float delta, Vec3 absolute) {
        if (destroyed) {
            // At 0.0012 per delta unit, the offset reaches -1 after about 833 units; a delta of 16
            // lowers it by 0.0192 per call.
            sink -= 0.0012f * delta;

            if (sink < -1) {
                // Because destroyed stays true, every later call drops below -1 again, is clamped
                // back to -1, and repeats the setStates call with the same arguments.
                sink = -1;

                setStates(true, false, true, false, false);
            }
        } else {
            sway.tick(delta);
        }
    }

    @Override
    public final void onDrawFront(GL11 gl) {
        if (!isSelected()) {            
            this.groundModel.bind(gl);
            gl.glPushMatrix();

            if (this.destroyed) {
                gl.glTranslatef(0, sink, 0);
            }

            this.propTransform.multGL(gl);
            this.waterModel.draw(gl);

            gl.glPopMatrix();
        }
    }

    @Override
    public final void setFlag(boolean state) {
        // The guard lets destruction happen at most once, so the score counts the prop only once,
        // and a selected prop ignores the call entirely.
        if (!isSelected() && !destroyed) {
            GameSettings.scoreBuilding++;
            destroyed = true;
            EffectManager.getInstance().drawShopExplosion(propTransform);
        }
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.PROP;
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final Mover getTurret() {
        return this;
    }

    @Override
    public final Ship getGun() {
        return this.collider;
    }

    @Override
    public final Target getEngine() {
        return this.collider;
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final Vehicle getCrew() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return true;
    }

    @Override
    public final Bounds getArea() {
        return bounds;
    }
}
