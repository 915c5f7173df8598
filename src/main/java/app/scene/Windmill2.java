/*
 * Manages a windmill with a turning wheel that falls when hit. draw loads its meshes and textures
 * and builds a mesh collider and bounding sphere. moveTo turns the wheel each tick and, once
 * setFlag has started the fall, lowers the mill with growing speed until the offset passes -4,
 * when the mill counts as destroyed. While it is not destroyed, onDrawScene and onUpdate draw the
 * base, the wheel and 16 seats, and onPostDraw draws the overlay. onLoadScene draws the debris
 * wheel late in the fall and afterwards. moveTo is skipped when the passed position is more than
 * 14 units from rangeCenter.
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
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Windmill2 extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {
    private Texture mill;
    private MeshBuffer wheel;
    private MeshBuffer wheelSitting;
    private MeshBuffer wheelBase;
    private MeshBuffer diffuseTexture;
    private Texture gradientTexture;
    private MeshGroup debrisWheel;
    private Vec3 millPosition = new Vec3();
    private Matrix4 millTransform = new Matrix4();

    private Matrix4 wheelTransform = new Matrix4();
    /**
     * Starts at (0, 1, 0) and is passed to transformVector with localUp in draw; moveTo measures
     * range from it.
     */
    private Vec3 rangeCenter = new Vec3(0, 1, 0);
    private Vec3 localUp = new Vec3(0, 1, 0);
    private Sphere bounds;
    private UnitStatus collider;
    private EffectManager sceneGraph;
    /**
     * Wheel angle in degrees, reduced by 360 once it passes 360.
     */
    private float angle;
    private float fallOffset = 0;
    private boolean falling = false;
    private boolean destroyed = false;
    /**
     * Grows from 0 during the fall, so each tick drops the mill further than the last.
     */
    private float fallSpeed = 0;
    private MeshShape model;

    @Override
    public final void onStart() {
    }

    @Override
    public final void moveTo(float delta, Vec3 position) {
        // check if out of range
        if (position.distanceSquaredTo(rangeCenter) > 196.0f)
            return;

        // For example, a delta of 16 turns the wheel by 0.16 degrees.
        angle += delta / 100;
        if (angle > 360)
            angle -= 360;
        if (falling) {
            if (!destroyed) {
                // The drop uses the speed from the previous call before the speed is raised, so
                // the first call moves nothing. With a delta of 16, the speed rises by 0.000016
                // per call.
                fallOffset -= fallSpeed * delta;
                fallSpeed += 0.000001f * delta;

                // Past -4 the mill is destroyed and fallOffset is reset to 0. With destroyed set,
                // later calls leave the offset alone, and the drawing callbacks stop everything
                // but the debris.
                if (fallOffset < -4) {
                    falling = true;
                    destroyed = true;
                    fallOffset = 0;
                }
            }
        }
    }

    @Override
    public final void draw(DataSource data, GL11 gl, String mission, String name) {
        // data for model
        data.writeTo(millTransform);
        data.readName(); // unused
        String postfix = data.readName();

        millTransform.transformVector(rangeCenter, localUp);
        millTransform.extractTranslation(millPosition);

        // Only the collider mesh uses the name without lm_; the overlay uses the full name plus
        // the postfix from the data.
        String basename = name.replace("lm_", "");

        String meshName = "objects/landmarks/moulin2";
        mill = ModelCache.getInstance().load(meshName);

        meshName = "objects/landmarks/roue";
        wheel = BufferPool.getInstance().getMesh(meshName);

        meshName = "objects/landmarks/roue_sit";
        wheelSitting = BufferPool.getInstance().getMesh(meshName);
        
        meshName = "objects/landmarks/roue_base";
        wheelBase = BufferPool.getInstance().getMesh(meshName);

        meshName = "utils/gradient";
        this.gradientTexture = ModelCache.getInstance().load(meshName);

        meshName = "maps/diffuses/" + name + postfix;
        diffuseTexture = BufferPool.getInstance().getMesh(meshName);

        this.debrisWheel = new MeshGroup();
        meshName = "objects/landmarks/roue_des";
        this.debrisWheel.load(meshName);
        
        // The inverse goes into wheelTransform for the mesh shape only; the wheel drawing does not
        // use it.
        millTransform.invertInto(this.wheelTransform);
        this.model = new MeshShape(this.millTransform, this.wheelTransform);

        meshName = "objects/landmarks/" + basename;
        this.model.load(meshName);

        // create collider
        collider = new UnitStatus(this, this.model, millPosition, false, -1, -1, 0, this.model.getRadius());

        sceneGraph = EffectManager.getInstance();

        Vec3 center = this.model.getCenter();
        bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.model.getRadius());
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 transform) {
        // draw debris
        if (destroyed || (falling && fallOffset < -3)) { // destroyed mesh appears after a while
            // While the mill is falling, the debris appears once the offset passes -3, one unit
            // before the fall ends at -4.
            gl.glPushMatrix();
            this.millTransform.multGL(gl);
            debrisWheel.drawAll(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final void onFinish() {
        // The smoke is placed at the collider's current position and angle.
        sceneGraph.drawSmokePuff(collider.getPosition(), collider.getAngle());
    }

    @Override
    public final void onDrawScene(GL11 gl_context, Matrix4 position) {
        if (!destroyed) {
            // Fragments with alpha below 0.5 are discarded, giving hard cut-out edges without
            // blending in this pass.
            gl_context.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
            gl_context.glEnable(GL11.GL_ALPHA_TEST);
            gl_context.glColor4f(1, 1, 1, 1);
            
            this.mill.bind(gl_context);

            gl_context.glPushMatrix();
            // This pass multiplies in the passed position matrix first, unlike onUpdate, which
            // starts from the current matrix.
            position.multGL(gl_context);
            this.millTransform.multGL(gl_context);
            // fallOffset is applied after the mill transform, so the mill drops along its own y
            // axis.
            gl_context.glTranslatef(0, fallOffset, 0);

            wheelBase.draw(gl_context);

            // The hub sits 2.5 above the base and turns by -angle about z.
            gl_context.glTranslatef(0, 2.5f, 0);
            gl_context.glRotatef(-this.angle, 0, 0, 1);

            wheel.draw(gl_context);

            // Seats start at 11.25 degrees and step by 22.5, so 16 of them cover 360 degrees. Each
            // one rotates out by a, moves 1.9 from the hub, then rotates by -a + angle. Added to
            // the hub's -angle, this cancels, so every seat stays upright as the wheel turns.
            float a = 11.25f;
            for (int i = 0; i < 16; i++) {
                gl_context.glPushMatrix();
                gl_context.glRotatef(a, 0, 0, 1);
                gl_context.glTranslatef(0, 1.9f, 0);
                gl_context.glRotatef(-a + this.angle, 0, 0, 1);
                wheelSitting.draw(gl_context);
                gl_context.glPopMatrix();

                a += 22.5f;
            }

            gl_context.glPopMatrix();

            GlColor.applyColor(gl_context);
            gl_context.glDisable(GL11.GL_ALPHA_TEST);
        }
    }

    @Override
    public final void onUpdate(GL11 gl_context) {
        if (!destroyed) {
            gl_context.glEnable(GL11.GL_BLEND);
            gl_context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            gl_context.glColor4f(1, 1, 1, 1);
            mill.bind(gl_context);

            gl_context.glPushMatrix();
            this.millTransform.multGL(gl_context);
            gl_context.glTranslatef(0, fallOffset, 0);
            wheelBase.draw(gl_context);
            gl_context.glTranslatef(0, 2.5f, 0);
            gl_context.glRotatef(-this.angle, 0, 0, 1);

            wheel.draw(gl_context);

            float a = 11.25f;
            for (int i = 0; i < 16; i++) {
                gl_context.glPushMatrix();
                gl_context.glRotatef(a, 0, 0, 1);
                gl_context.glTranslatef(0, 1.9f, 0);

                gl_context.glRotatef(-a + this.angle, 0, 0, 1);
                // fallOffset is negative while falling, so each seat also tilts by fallOffset
                // times its start angle; at an offset of -2, the first seat turns by -22.5
                // degrees.
                gl_context.glRotatef(fallOffset * a, 0, 0, 1);
                wheelSitting.draw(gl_context);
                gl_context.glPopMatrix();

                a += 22.5f;
            }
            gl_context.glPopMatrix();
            GlColor.applyColor(gl_context);
            gl_context.glDisable(GL11.GL_BLEND);
        }
    }

    @Override
    public final void setFlag(boolean state) {
        // impact: start the fall
        sceneGraph.drawCollapse(millTransform);
        this.falling = true;
    }

    @Override
    public final UnitType getStats() {
        return UnitType.BUILDING;
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.BUILDING;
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
        return null;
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

    @Override
    public final void onPostDraw(GL11 gl) {
        if (!destroyed) {
            gl.glPushMatrix();
            this.millTransform.multGL(gl);
            // The overlay drops with the mill by the same fallOffset, so the two stay together
            // during the fall.
            gl.glTranslatef(0, fallOffset, 0);

            this.gradientTexture.bind(gl);
            diffuseTexture.draw(gl);
            gl.glPopMatrix();
        }
    }
}
