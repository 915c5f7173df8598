/*
 * Draws a landmark that can be hit but never destroyed. getStats() reports UNDESTRUCTIBLE and
 * setFlag() does nothing, so no collapse state exists. draw() reads the placement matrix and two
 * texture names, loads the model, the diffuse overlay, a shadows-folder mesh and the collision
 * shape, then builds the hitbox at the mesh center. onStart() and onFinish() both puff smoke at
 * the hitbox, so effects still play on every hit even though the model never changes.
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
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Monument extends RenderFlags implements GlDrawable, Actor, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup model;
    /**
     * Despite the name, this is loaded from the shadows folder with the first texture name and
     * drawn as the shadow pass.
     */
    private MeshBuffer destroyedModel;
    private MeshBuffer diffuseTexture;
    private Texture gradientTexture;
    private MeshShape mesh;
    private Sphere bounds;
    /**
     * Cached in draw(), so onStart() and onFinish() must not run before draw().
     */
    private EffectManager buildingManager;
    /**
     * Returned by getGun(); its position and angle place the smoke puffs.
     */
    private UnitStatus hitbox;
    //State variables
    private Vec3 position = new Vec3();
    private Matrix4 transform = new Matrix4();
    private Matrix4 pivot = new Matrix4();
    private Vec3 lightDirection = new Vec3(0, 1, 0);
    private Vec3 shadowDirection = new Vec3(0, 1, 0);

    @Override
    public final void onStart() {
        // Smoke plays with no state check.
        buildingManager.drawSmokePuff(hitbox.getPosition(), hitbox.getAngle());
    }

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        dataFile.writeTo(this.transform);
        String textureName0 = dataFile.readName();
        String textureName2 = dataFile.readName();
        this.transform.transformVector(this.lightDirection, this.shadowDirection);
        this.transform.extractTranslation(this.position);
        this.model = new MeshGroup();
        this.model.load("objects/landmarks/" + modelFolder.replace("lm_", ""));
        this.gradientTexture = ModelCache.getInstance().load("utils/gradient");
        this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + modelFolder + textureName2);
        // Uses the first texture name; the second name was used for the diffuse map just above.
        this.destroyedModel = BufferPool.getInstance().getMesh("maps/shadows/" + modelFolder + textureName0);
        this.transform.invertInto(this.pivot);
        this.mesh = new MeshShape(this.transform, this.pivot);
        this.mesh.load("objects/landmarks/" + modelFolder.replace("lm_", ""));
        Vec3 center = this.mesh.getCenter();
        // Radius is the center height plus the mesh radius.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
        // Placed at the mesh center rather than at the placement's translation, and sized by the
        // mesh radius.
        this.hitbox = new UnitStatus(this, this.mesh, center, false, -1, -1, 0, this.mesh.getRadius());
        this.buildingManager = EffectManager.getInstance();
    }

    @Override
    public final void onLoad(final GL11 graphics) {
        //Shadow map
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        // Drawn at the world position without scaling.
        this.destroyedModel.draw(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        this.model.drawAll(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final void onTick2() {

    }

    @Override
    public final void onUnloadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        this.destroyedModel.draw(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final void onFinish() {
        // Also puffs with no state check, so every finish event shows smoke.
        buildingManager.drawSmokePuff(hitbox.getPosition(), hitbox.getAngle());
    }

    @Override
    public final UnitType getStats() {
        return UnitType.UNDESTRUCTIBLE;
    }

    @Override
    public final void setFlag(final boolean remoteStatus) {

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
    public final void onPostDraw(final GL11 graphics) {
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        graphics.glScalef(1.01f, 1.01f, 1.01f);
        this.gradientTexture.bind(graphics);
        this.diffuseTexture.draw(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final Mover getTurret() {
        return null;
    }

    @Override
    public final Ship getGun() {
        // Only the gun view is backed by the hitbox; the engine and sensor views return null.
        return this.hitbox;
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
        return this.bounds;
    }
}
