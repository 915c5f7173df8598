/*
 * A destructible landmark building. draw reads a transform and two mesh names, then loads the
 * landmark group, its destroyed group, two map meshes, a gradient overlay and a collision shape.
 * setFlag adds score, spawns collapse effects and sets collapsed. moveTo then sinks the standing
 * meshes at a growing speed until they are four units down, sets settled, and from then on only
 * the destroyed landmark group is drawn. onFinish emits smoke only while the building stands. The
 * render methods and onFinish read fields set in draw, so draw must come first.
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
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Building3 extends RenderFlags
        implements Mover, GlDrawable, Actor, Effect, ObjectParts {

    /**
     * Translation of transform; onLoad and onUnloadScene place intactMesh here with a plain
     * translate, without the rest of transform.
     */
    private Vec3 offset = new Vec3();   
    /**
     * Both vectors start at (0,1,0) and are passed to transform.transformVector in draw. moveTo
     * measures its distance test from upperBound.
     */
    private Vec3 upperBound;
    private Vec3 lowerBound;
    private Matrix4 transform = new Matrix4();
    private Matrix4 pivot = new Matrix4();
    private EffectManager world;
    private MeshGroup landmarkMesh;
    private MeshGroup landmarkDestroyedMesh;
    private MeshBuffer destroyedMesh;
    private MeshBuffer intactMesh;
    private Texture gradientTexture;
    private UnitStatus collider;
    /**
     * collapsed is set by setFlag and settled when the sink finishes; after settling only
     * landmarkDestroyedMesh is still drawn.
     */
    private boolean collapsed;
    private boolean settled;
    /**
     * Copies of transform shifted -1 and +1 along local z; when sliding is true, setFlag spawns a
     * collapse effect at each of them.
     */
    private Matrix4 slideStart;
    private Matrix4 slideEnd;
    private boolean sliding;
    private Sphere bounds;
    private MeshShape physicsBody;
    /**
     * Current sink depth, which runs from 0 down to -4, and its speed, which grows every
     * collapsing tick.
     */
    private float fallDepth;
    private float fallSpeed;

    public Building3() {
        this.fallDepth = 0f;
        this.collapsed = false;
        this.settled = false;
        this.fallSpeed = 0f;
        this.upperBound = new Vec3(0f, 1f, 0f);
        this.lowerBound= new Vec3(0f, 1f, 0f);
        this.slideStart = new Matrix4();
        this.slideEnd = new Matrix4();
        this.sliding = false;
    }

    public final void onStart() {
    }

    public final void onTick2() {
    }

    /**
     * Smoke rises only while the building is still standing.
     */
    public final void onFinish() {
        if (!this.collapsed && !this.settled) {
            // Smoke is placed at the collider's position and angle, which exist only after draw.
            this.world.drawSmokePuff(this.collider.getPosition(), this.collider.getAngle());
        }
    }

    public final void moveTo(float deltaTime, Vec3 destination) {
        // a collapsing building sinks with growing speed until it is four units down
        if (!(destination.distanceSquaredTo(this.upperBound) > 196f) && this.collapsed && !this.settled) {
            // 196 is 14 squared, so this runs only within 14 units of upperBound. The depth moves
            // with the old speed before the speed grows, and fallSpeed starts at 0, so the first
            // tick moves nothing. With deltaTime 16, depth after n ticks is 1.28e-4*n*(n-1), so
            // passing -4 takes 178 ticks.
            this.fallDepth -= deltaTime * this.fallSpeed;
            this.fallSpeed += deltaTime * 1.0E-6F;

            if (this.fallDepth < -4f) {
                // fallDepth returns to 0, but no drawing sees it, because every pass that applies
                // fallDepth is skipped once settled is true. settled also stops this branch, so
                // setStates runs once.
                this.collapsed = true;
                this.settled = true;
                this.fallDepth = 0f;
                this.setStates(true, false, true, false, false);
            }
        }

    }

    public final void onLoad(GL11 gl) {
        gl.glPushMatrix();
        // Only a translation is applied here, so intactMesh is placed without the rotation or
        // scale in transform.
        gl.glTranslatef(this.offset.getX(), this.offset.getY(), this.offset.getZ());

        if (!this.settled) {
            gl.glTranslatef(0f, this.fallDepth, 0f);
            this.intactMesh.draw(gl);
        }

        gl.glPopMatrix();
    }

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        stream.writeTo(this.transform);
        String fileName2 = stream.readName();
        String fileName3 = stream.readName();
        this.transform.transformVector(this.upperBound, this.lowerBound);
        this.transform.extractTranslation(this.offset);

        this.landmarkMesh = new MeshGroup();
        // The lm_ prefix is stripped for landmark paths. For example, lm_tower gives
        // objects/landmarks/tower and objects/landmarks/tower_des.
        this.landmarkMesh.load("objects/landmarks/" + materialName.replace("lm_", ""));

        this.landmarkDestroyedMesh = new MeshGroup();
        this.landmarkDestroyedMesh.load("objects/landmarks/" + materialName.replace("lm_", "") + "_des");

        this.gradientTexture = ModelCache.getInstance().load("utils/gradient");

        // Map meshes keep the full materialName. The first name read from the stream completes the
        // shadows path (intactMesh), and the second completes the diffuses path (destroyedMesh).
        this.destroyedMesh = BufferPool.getInstance().getMesh("maps/diffuses/" + materialName + fileName3);

        this.intactMesh = BufferPool.getInstance().getMesh("maps/shadows/" + materialName + fileName2);
        
        this.transform.invertInto(this.pivot);
        this.physicsBody = new MeshShape(this.transform, this.pivot);
        this.physicsBody.load("objects/landmarks/" + materialName.replace("lm_", ""));
        
        // The collider is anchored at offset, the transform translation, not at the
        // collision-shape centre.
        this.collider = new UnitStatus(this, this.physicsBody, this.offset, false, -1f, -1f, 0f, this.physicsBody.getRadius());

        this.world = EffectManager.getInstance();

        Vec3 center = this.physicsBody.getCenter();

        // The last sphere argument is the centre's y plus the shape radius.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.physicsBody.getRadius());
        // slideStart and slideEnd copy the transform read from the stream, so this must follow
        // stream.writeTo.
        this.slideStart.copyFrom(this.transform);
        this.slideStart.translate(0.0F, 0.0F, -1.0F);
        this.slideEnd.copyFrom(this.transform);
        this.slideEnd.translate(0.0F, 0.0F, 1.0F);
    }

    public final UnitType getStats() {
        return UnitType.BUILDING;
    }

    public final void onLoadScene(GL11 gl, Matrix4 sceneTransform) {
        gl.glPushMatrix();
        this.transform.multGL(gl);

        // The destroyed group is drawn before the fall translate, so it stays in place while only
        // the intact group sinks.
        if (this.collapsed) {
            this.landmarkDestroyedMesh.drawAll(gl);
        }

        if (!this.settled) {
            gl.glTranslatef(0.0f, this.fallDepth, 0.0f);
            this.landmarkMesh.drawAll(gl);
        }

        gl.glPopMatrix();
    }

    public final void setFlag(boolean flag) {
        if (!this.collapsed && !this.settled) {
            // The score grows by 5 only on the first call; afterwards collapsed blocks this
            // branch.
            GameSettings.scoreBuilding += 5;

            if (this.sliding) {
                this.world.drawCollapse(this.slideStart);
                this.world.drawCollapse(this.slideEnd);
            } else {
                this.world.drawCollapse(this.transform);
            }

            this.collapsed = true;
        }
    }

    public final UnitKind getState() {
        return UnitKind.BUILDING;
    }

    public final void onUnloadScene(GL11 gl, Matrix4 sceneTransform) {
        gl.glPushMatrix();
        gl.glTranslatef(this.offset.getX(), this.offset.getY(), this.offset.getZ());
        if (!this.settled) {
            gl.glTranslatef(0f, this.fallDepth, 0f);
            this.intactMesh.draw(gl);
        }
        gl.glPopMatrix();
    }

    public final Effect getHull() {
        return this;
    }

    public final void onPostDraw(GL11 gl) {
        gl.glPushMatrix();
        this.transform.multGL(gl);
        // Scaling comes before the fall translate, so the drop is scaled too: a fallDepth of -4
        // moves the overlay 4.04 in the parent frame.
        gl.glScalef(1.01f, 1.01f, 1.01f);
        this.gradientTexture.bind(gl);
        if (!this.settled) {
            gl.glTranslatef(0.0F, this.fallDepth, 0.0F);
            this.destroyedMesh.draw(gl);
        }
        gl.glPopMatrix();
    }

    public final Mover getTurret() {
        return this;
    }

    public final Ship getGun() {
        return this.collider;
    }

    public final Target getEngine() {
        return null;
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
