/*
 * Drives a landmark whose destruction plays a collapse animation. draw reads a label and a
 * transform, derives two side positions for collapse effects, builds a mesh collider and bounding
 * sphere, and loads the animation scene. setFlag runs the collapse once: it adds 10 to the
 * building score, rewinds the animation, and spawns two collapse effects and a big explosion.
 * onStart, onTick2 and onFinish all call setFlag. moveTo then plays the animation, and onUpdate
 * draws it twice with premultiplied-alpha blending.
 */
package app.scene;

import app.audio.EffectManager;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.graphics.Texture;
import app.graphics.ModelCache;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import scene.Scene;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class PyramidCutscene extends RenderFlags implements Mover, GlDrawable, Actor, Effect, Labeled, ObjectParts {

    private String name;
    private Texture gradient;
    private Vec3 transform = new Vec3();
    private Matrix4 transform2 = new Matrix4();
    private Matrix4 transform3 = new Matrix4();
    private Matrix4 transform4 = new Matrix4();
    private Matrix4 transform5 = new Matrix4();
    private Vec3 matrix = new Vec3();
    private Direction shake = new Direction();
    private MeshShape model;
    private Sphere bounds;
    private UnitStatus collider;
    /**
     * Set by setFlag and never cleared, so the collapse runs at most once and moveTo switches from
     * holding the first frame to playing forward.
     */
    private boolean finished = false;
    private Scene animator;

    public PyramidCutscene() {
    }

    @Override
    public final void onStart() {
        this.setFlag(false);
    }
    
    @Override
    public final String getLabel() {
        return this.name;
    }

    @Override
    public final void draw(DataSource data, GL11 gl, String mission, String name) {
        // data for model
        this.name = data.readName();
        // The label, the matrix and a second name must be read in this order to stay aligned with
        // the data.
        data.writeTo(this.transform2);
        data.readName(); // unused        

        this.transform2.transformVector(matrix, this.shake);
        this.transform2.extractTranslation(this.transform);

        // collapse positions on both sides
        this.transform3.copyFrom(this.transform2);
        // Copies shifted by +2 and -2 along x place the two collapse effects on either side of the
        // landmark, leaving transform2 untouched.
        this.transform3.translate(2, 0, 0);

        this.transform4.copyFrom(this.transform2);
        this.transform4.translate(-2, 0, 0);

        this.gradient = ModelCache.getInstance().load("utils/gradient");

        // data for collider
        this.transform2.invertInto(this.transform5);
        // The inverse must be ready before the mesh shape is built, since the shape takes both
        // matrices.
        this.model = new MeshShape(this.transform2, this.transform5);
        // This uses the name parameter, not the label read from the data, so lm_abc loads
        // objects/landmarks/abc.
        this.model.load("objects/landmarks/" + name.replace("lm_", ""));

        this.collider = new UnitStatus(this, this.model, this.transform, false, -1, -1, 0, this.model.getRadius());
        Vec3 center = this.model.getCenter();
        // As in the other props, the radius is the centre's height plus the shape radius.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.model.getRadius());
    
        this.animator = new Scene();  
        this.animator.load("objects/landmarks/pyramide_cutscene");
    }

    @Override
    public final void onTick2() {
        this.setFlag(false);
    }

    @Override
    public final void onFinish() {
        this.setFlag(false);
    }

    @Override
    public final UnitType getStats() {
        return UnitType.PROP;
    }

    @Override
    public final void moveTo(float delta, Vec3 position) {
        // updates animations
        if (!isSelected()) {
            // Before the collapse, rewinding and advancing by zero holds the animation on its
            // first frame each tick. Afterwards it plays forward, and setStates is called on every
            // tick once no frames remain.
            if (finished) {
                animator.advance(delta);
                if (!animator.hasMoreFrames()) {
                    setStates(true, false, true, false, false);
                }
            } else {
                animator.rewind(); 
                animator.advance(0);
            }            
        }
    }

    @Override
    public final void onUpdate(GL11 gl) {
        gl.glEnable(GL11.GL_BLEND);
        // Depth writes are turned off so the two overlapping translucent passes do not hide each
        // other; they are turned back on at the end.
        gl.glDepthMask(false);
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

        gl.glPushMatrix();
        this.transform2.multGL(gl);
        // The first pass is scaled to 0.9 and turned 180 degrees about y, while the second pass
        // uses the plain transform, so the same animation appears twice.
        gl.glScalef(0.9f, 0.9f, 0.9f);
        gl.glRotatef(180, 0, 1, 0);        
        animator.draw(gl);
        gl.glPopMatrix();

        gl.glPushMatrix();
        this.transform2.multGL(gl);
        animator.draw(gl);
        gl.glPopMatrix();

        gl.glDisable(GL11.GL_BLEND);
        gl.glDepthMask(true);
    }

    @Override
    public final void setFlag(boolean state) {
        // A selected landmark, or one that has already collapsed, ignores the call, so the score
        // gains 10 only once.
        if (!isSelected() && !this.finished) {
            GameSettings.scoreBuilding += 10;
            animator.rewind();
            EffectManager.getInstance().drawCollapse(this.transform3);
            EffectManager.getInstance().drawCollapse(this.transform4);
            EffectManager.getInstance().drawBigExplosion(transform, false);
            this.finished = true;
        }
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
    
    @Override
    public final void onPostDraw(GL11 gl) {
        // Only the gradient texture is bound between the push and the pop, and only before the
        // collapse.
        if (!isSelected() && !finished) {
            gl.glPushMatrix();
            this.transform2.multGL(gl);
            gradient.bind(gl);
            gl.glPopMatrix();
        }
    }
}
