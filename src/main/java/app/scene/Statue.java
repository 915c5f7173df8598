/*
 * Manages a destructible statue with a scrolling overlay. draw loads its textures and meshes,
 * builds a mesh collider and bounding sphere, and randomises where the overlay scroll starts.
 * moveTo does nothing when the passed position is more than 14 units from the collider centre.
 * Otherwise it advances the scroll or, once setFlag has destroyed the statue, lowers it to a sink
 * offset of -1. onPostDraw draws the overlay slightly enlarged with the scroll applied as a
 * texture matrix, while the other callbacks draw the intact and destroyed meshes.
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
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Statue extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {

    private Texture intactModel;
    private Texture destroyedBase;
    private MeshBuffer statueModel;
    private MeshBuffer destroyedModel;
    private MeshBuffer texture;
    private Texture gradient;
    private float phase;
    private MeshShape framework;
    /**
     * Centre of the collision shape, set at the end of draw; moveTo measures range from it, so
     * draw must run before moveTo.
     */
    private Vec3 matrix;
    private Vec3 transform = new Vec3();
    private Matrix4 statueTransform = new Matrix4();
    private Matrix4 statueTransform2 = new Matrix4();
    private Matrix4 textureMatrix = new Matrix4();

    private Sphere bounds;
    private UnitStatus collider;

    /**
     * Base overlay offset, moved in steps of 0.25 and wrapped once it goes above 1.
     */
    private float scroll = 0;
    /**
     * Extra offset that grows from 0 to 0.25 during a transition and is then folded into scroll.
     */
    private float scrollOffset = 0;
    private boolean destroyed = false;
    private float sinkOffset = 0;

    public Statue() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void moveTo(float delta, Vec3 absolute) {
        // check if out of range
        if (absolute.distanceSquaredTo(matrix) > 196.0f) {
            return;
        }

        if (destroyed) {
            sinkOffset -= 0.0012f * delta;
            if (sinkOffset < -1) {
                sinkOffset = -1;
                setStates(true, false, true, false, false);
            }
        } else {
            // After 10000 units of phase, scrollOffset eases toward 0.25 at 0.0001 per unit, which
            // takes 2500 units. The step is then added to scroll and phase restarts.
            phase += delta;
            if (phase > 10000) {
                scrollOffset += 0.0001f * delta;

                if (scrollOffset > 0.25f) {
                    scrollOffset = 0.25f;
                    phase = 0;
                    // Starting from 0.75, successive steps give 1.0, which is not above 1 and is
                    // kept, then 1.25, which wraps to 0.25.
                    scroll += scrollOffset;
                    if (scroll > 1) {
                        scroll -= 1;
                    }

                    scrollOffset = 0;
                }

                // The texture matrix is rebuilt only while a transition runs; between transitions
                // it keeps its last translation.
                this.textureMatrix.setIdentity();
                this.textureMatrix.translate(scroll + scrollOffset, 0, 0);
            }
        }
    }

    @Override
    public final void draw(DataSource data, GL11 gl_context, String mission, String name) {

        // data for model
        data.writeTo(statueTransform);
        String postfix = data.readName();
        // Only the statue meshes use the name without prop_; the overlay mesh uses the full name
        // plus the postfix read from the data.
        String basename = name.replace("prop_", "");
        String meshName;

        meshName = "objects/props/props1";
        intactModel = ModelCache.getInstance().load(meshName);
        
        meshName = "objects/buildings/destroyed";
        destroyedBase = ModelCache.getInstance().load(meshName);

        String statueName = "objects/statues/" + basename;
        statueModel = BufferPool.getInstance().getMesh(statueName);
        
        destroyedModel = BufferPool.getInstance().getMesh(statueName + "_destroyed");

        meshName = "maps/diffuses/" + name + postfix;
        texture = BufferPool.getInstance().getMesh(meshName);

        meshName = "utils/gradient";
        this.gradient = ModelCache.getInstance().load(meshName);

        // data for collider
        this.statueTransform.extractTranslation(transform);
        this.statueTransform.invertInto(this.statueTransform2);
        framework = new MeshShape(statueName, this.statueTransform, this.statueTransform2);

        // setup scroll counters
        float random = (float) Math.random();
        // One random draw sets both the phase and the starting quarter. For example, 0.6 gives
        // phase 6000 and scroll 0.5, so the first transition begins after 4000 more units.
        this.phase = 10000 * random;
        if (random < 0.25f) {
            this.scroll = 0;
        } else if (random < 0.5f) {
            this.scroll = 0.25f;
        } else if (random < 0.75f) {
            this.scroll = 0.5f;
        } else {
            this.scroll = 0.75f;
        }

        this.textureMatrix.setIdentity();
        this.textureMatrix.translate(scroll, 0, 0);

        // create collider
        collider = new UnitStatus(this, framework, transform, false, -1, -1, 0, framework.getRadius());
        Vec3 center = this.framework.getCenter();
        bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.framework.getRadius());
        // Set last, after the collider exists, so the range check in moveTo uses the same centre
        // as the bounds.
        this.matrix = this.framework.getCenter();
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 position) {
        // draw destroyed model
        if (destroyed || isSelected()) {
            this.destroyedBase.bind(gl);
            gl.glPushMatrix();
            this.statueTransform.multGL(gl);
            this.destroyedModel.draw(gl);
            gl.glPopMatrix();
        }

        if (!isSelected()) {
            this.intactModel.bind(gl);
            gl.glPushMatrix();

            if (this.destroyed) {
                gl.glTranslatef(0, this.sinkOffset, 0);
            }

            this.statueTransform.multGL(gl);
            
            this.statueModel.draw(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final void onUnloadScene(GL11 gl, Matrix4 position) {
        // Draws the intact statue relative to the passed position matrix, and only while it is
        // neither selected nor destroyed.
        if (!isSelected() && !destroyed) {

            gl.glPushMatrix();
            position.multGL(gl);
            this.statueTransform.multGL(gl);
            if (destroyed) {
                gl.glTranslatef(0, this.sinkOffset, 0);
            }

            this.statueModel.draw(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final UnitType getStats() {
        return UnitType.PROP;
    }

    @Override
    public final void setFlag(boolean state) {
        // destroyed mode : sink
        if (!destroyed) {
            // The guard does not check isSelected, so even a selected statue can be destroyed, and
            // the score counts it only once.
            GameSettings.scoreBuilding++;
            destroyed = true;
            EffectManager.getInstance().drawShopExplosion(statueTransform);
            setStates(true, true, false, false, false);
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

    @Override
    public final void onPostDraw(GL11 gl) {
        if (!isSelected()) {
            this.gradient.bind(gl);
            gl.glPushMatrix();

            // The sink is applied before the statue transform, so the overlay drops with the
            // statue along the current y axis.
            if (this.destroyed) {
                gl.glTranslatef(0, this.sinkOffset, 0);
            }

            this.statueTransform.multGL(gl);
            // The 1.03 scale puts the overlay slightly outside the statue surface instead of
            // exactly on it.
            gl.glScalef(1.03f, 1.03f, 1.03f);
            // The scroll goes on the texture matrix stack, which is pushed and popped around the
            // draw so later texture lookups are not shifted; the mode goes back to modelview for
            // the draw itself.
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glPushMatrix();
            this.textureMatrix.multGL(gl);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            this.texture.draw(gl);
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glPopMatrix();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glPopMatrix();
        }
    }
}
