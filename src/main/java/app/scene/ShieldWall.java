/*
 * A labelled energy-barrier object. draw reads a label and a transform, then loads the prop mesh
 * and its _support variant and builds a collision shape and bounding sphere. moveTo advances a
 * texture offset while the destination is within 14 units of the shape centre. onUpdate draws the
 * base mesh additively with that offset as the texture matrix, until deactivate clears active5.
 * onLoadScene draws the _support mesh in an ordinary textured pass. getTerrain returns the
 * collision shape and getArea the sphere.
 */
package app.scene;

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
import app.graphics.BufferPool;
import app.graphics.GlColor;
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

public final class ShieldWall extends RenderFlags
        implements Mover, GlDrawable, Effect, Target, Labeled, ObjectParts {

    /**
     * Translation of flowTransform, filled in draw.
     */
    private Vec3 transform = new Vec3();
    /**
     * The wall's placement from the stream; each draw pass multiplies it onto the modelview.
     */
    private Matrix4 flowTransform = new Matrix4();
    private Matrix4 pivotTransform = new Matrix4();
    private Texture fxTexture;
    private Texture fxTexture2;
    private MeshBuffer shieldTexture;
    private MeshBuffer supportTexture;
    /**
     * Texture offset kept in [0,1), used to build scrollTransform.
     */
    private float scroll = 0f;
    private Matrix4 scrollTransform = new Matrix4();
    private Bounds bounds;
    private Sphere bounds2;
    private Vec3 upperWallCorner;
    private String text;

    /**
     * Cleared by deactivate; while it is false, onUpdate draws nothing.
     */
    private boolean active5 = true;

    public final String getLabel() {
        return this.text;
    }

    public final void onTick() {
    }

    public final void moveTo(float deltaTime, Vec3 destination) {
        if (!(destination.distanceSquaredTo(this.upperWallCorner) > 196f)) {
            // With deltaTime 16 the offset grows by 0.16 per tick and wraps on the seventh tick.
            // Subtracting 1 keeps the leftover, so the motion stays continuous.
            this.scroll += deltaTime / 100f;

            if (this.scroll > 1f) {
                this.scroll -= 1f;
            }

            // The matrix is rebuilt from identity each tick, so only the current offset applies.
            this.scrollTransform.setIdentity();
            this.scrollTransform.translate(this.scroll, 0f, 0f);
        }
    }

    public final void onLoadScene(GL11 gl, Matrix4 sceneTransform) {
        this.fxTexture.bind(gl);

        gl.glPushMatrix();
        this.flowTransform.multGL(gl);
        this.shieldTexture.draw(gl);
        gl.glPopMatrix();
    }

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        // The label is read before the transform, so the stream must supply them in this order.
        this.text = stream.readName();
        stream.writeTo(this.flowTransform);
        this.fxTexture = ModelCache.getInstance().load("objects/props/props1");
        this.fxTexture2 = ModelCache.getInstance().load("particles/part2");
        String meshPath = "objects/props/" + materialName.replace("prop_", "");
        this.supportTexture = BufferPool.getInstance().getMesh(meshPath);
        this.shieldTexture = BufferPool.getInstance().getMesh(meshPath + "_support");
        
        this.flowTransform.extractTranslation(this.transform);
        this.flowTransform.invertInto(this.pivotTransform);
        this.bounds = new MeshShape(meshPath, this.flowTransform, this.pivotTransform);
        Vec3 center = this.bounds.getCenter();
        this.bounds2 = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.bounds.getRadius());
        // Set here so onUpdate has a valid texture matrix before the first moveTo.
        this.scrollTransform.setIdentity();
        this.scrollTransform.translate(this.scroll, 0f, 0f);
        this.upperWallCorner = this.bounds.getCenter();
    }

    public final void deactivate() {
        this.active5 = false;
        this.setStates(true, false, false, false, false);
    }

    public final void onUpdate(GL11 gl) {
        if (this.active5) {
            // additive, double-sided pass with a scrolling texture for the energy field
            gl.glMatrixMode(GL11.GL_TEXTURE);
            this.scrollTransform.loadGL(gl);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glEnable(GL11.GL_BLEND);
            // With depth writes off, the translucent field does not block objects drawn after it;
            // with culling off, both faces show.
            gl.glDepthMask(false);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            gl.glDisable(GL11.GL_CULL_FACE);
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            gl.glPushMatrix();
            this.flowTransform.multGL(gl);
            this.fxTexture2.bind(gl);
            this.supportTexture.draw(gl);
            gl.glPopMatrix();
            // Each state changed above is restored and the texture matrix reset to identity, so
            // later draws are unaffected.
            gl.glDisable(GL11.GL_BLEND);
            gl.glDepthMask(true);
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            gl.glEnable(GL11.GL_CULL_FACE);
            GlColor.applyColor(gl);
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
        }

    }

    public final UnitKind getState() {
        return UnitKind.SHIELDWALL;
    }

    public final Effect getHull() {
        return this;
    }

    public final Mover getTurret() {
        return this;
    }

    public final Ship getGun() {
        return null;
    }

    public final Target getEngine() {
        return this;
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
        return this.bounds2;
    }

    public final Bounds getTerrain() {
        return this.bounds;
    }
}
