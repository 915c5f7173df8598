/*
 * A destructible prop using the props2 texture set. draw reads its placement and loads intact and
 * destroyed meshes plus a collision shape. setFlag breaks the prop and starts a collapse effect,
 * and moveTo then sinks it by one unit. onUpdate draws the destroyed mesh when the prop is broken
 * or selected, and the intact mesh, lowered by fallOffset, when it is not selected. onDrawScene
 * draws only the intact mesh of an unbroken, unselected prop inside the caller's frame. draw must
 * run first, since the other methods use the fields it sets.
 */
package app.scene;

import app.audio.EffectManager;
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
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Prop3 extends RenderFlags
        implements Mover, GlDrawable, Actor, Effect, ObjectParts {

    /**
     * Translation of transform; the collider is anchored here.
     */
    private Vec3 offset = new Vec3();
    private Matrix4 transform = new Matrix4();
    private Matrix4 pivot = new Matrix4();
    private Texture propModel;
    private MeshBuffer intactMesh;
    private MeshBuffer destroyedMesh;
    private UnitStatus collider;
    private boolean broken = false;
    /**
     * Sink applied to the intact mesh after breaking, from 0 down to a clamp of -1.
     */
    private float fallOffset = 0f;
    /**
     * Collision-shape centre; moveTo measures its 14-unit activation distance (196 squared) from
     * it.
     */
    private Vec3 position;
    private MeshShape physicsBody;
    private Sphere bounds;

    public final void onStart() {
    }

    public final void onTick2() {
    }

    public final void onFinish() {
    }

    public final void moveTo(float deltaTime, Vec3 destination) {
        // a broken prop sinks into the ground until it is one unit down
        if (!(destination.distanceSquaredTo(this.position) > 196f) && this.broken) {
            // With deltaTime 16 the prop drops 0.0192 per tick, so reaching -1 takes 53 ticks.
            this.fallOffset -= 0.0012f * deltaTime;

            if (this.fallOffset < -1f) {
                this.fallOffset = -1f;
                // Every later tick passes this clamp again, so fallOffset stays at -1 and
                // setStates repeats.
                this.setStates(true, false, true, false, false);
            }
        }
    }

    public final UnitType getStats() {
        return UnitType.PROP;
    }

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        stream.writeTo(this.transform);
        this.propModel = ModelCache.getInstance().load("objects/props/props2");

        // The prop_ prefix is stripped: prop_barrel gives objects/props/barrel and
        // objects/props/barrel_destroyed.
        String meshPath = "objects/props/" + materialName.replace("prop_", "");
        this.intactMesh = BufferPool.getInstance().getMesh(meshPath);
        this.destroyedMesh = BufferPool.getInstance().getMesh(meshPath + "_destroyed");
        this.transform.extractTranslation(this.offset);

        this.transform.invertInto(this.pivot);
        this.physicsBody = new MeshShape(meshPath, this.transform, this.pivot);

        // The collider is anchored at the transform translation, while bounds uses the
        // collision-shape centre.
        this.collider = new UnitStatus(this, this.physicsBody, this.offset, false, -1f, -1f, 0f, this.physicsBody.getRadius());

        Vec3 center = this.physicsBody.getCenter();
        // The last sphere argument is centre y plus radius; for example, 1.5 + 2 = 3.5.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.physicsBody.getRadius());
        this.position = this.physicsBody.getCenter();
    }

    public final void onDrawScene(GL11 gl, Matrix4 sceneTransform) {
        if (!this.isSelected() && !this.broken) {
            this.propModel.bind(gl);
            gl.glPushMatrix();
            // sceneTransform goes first, so the prop is drawn inside the caller's frame.
            sceneTransform.multGL(gl);
            this.transform.multGL(gl);

            if (this.broken) {
                gl.glTranslatef(0f, this.fallOffset, 0f);
            }

            this.intactMesh.draw(gl);
            gl.glPopMatrix();
        }
    }

    public final UnitKind getState() {
        return UnitKind.PROP;
    }

    public final void onUpdate(GL11 gl) {
        // A broken, unselected prop draws both meshes: the destroyed one in place and the intact
        // one lowered.
        if (this.broken || this.isSelected()) {
            this.propModel.bind(gl);
            gl.glPushMatrix();
            this.transform.multGL(gl);
            this.destroyedMesh.draw(gl);
            gl.glPopMatrix();
        }

        if (!this.isSelected()) {
            this.propModel.bind(gl);
            gl.glPushMatrix();

            if (this.broken) {
                // Translating before transform.multGL lowers the mesh along the parent y axis,
                // unaffected by the prop's rotation.
                gl.glTranslatef(0f, this.fallOffset, 0f);
            }

            this.transform.multGL(gl);
            this.intactMesh.draw(gl);
            gl.glPopMatrix();
        }
    }

    public final void setFlag(boolean flag) {
        // broken is not checked, so a second call replays the collapse effect and setStates.
        if (!this.isSelected()) {
            this.broken = true;
            EffectManager.getInstance().drawSmallCollapseLoop(this.transform);
            this.setStates(true, true, false, false, false);
        }
    }

    public final Effect getHull() {
        return this;
    }

    public final Mover getTurret() {
        return this;
    }

    public final Ship getGun() {
        return this.collider;
    }

    public final Target getEngine() {
        return this.collider;
    }

    public final Combatant getSensor() {
        return null;
    }

    public final Vehicle getCrew() {
        return null;
    }

    public final boolean isAlive() {
        return true;
    }

    public final Bounds getArea() {
        return this.bounds;
    }
}
