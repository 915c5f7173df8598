/*
 * Draws a static landmark with a collision shape but no hitbox or damage state. draw() reads the
 * placement matrix and two texture names, first the shadow name and then the diffuse name. It
 * loads the visual model, a shadow mesh, a diffuse overlay mesh and a collision shape from the
 * same model path. The bounding sphere comes from the collision shape. The shadow is drawn at the
 * world position in onLoad() and onUnloadScene(), the model in onLoadScene(), and the diffuse
 * overlay with the gradient bound in onPostDraw().
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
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

public final class Landmark4 extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup model;
    /**
     * Despite the name, this is the shadow-map mesh, loaded from the shadows folder with the first
     * texture name.
     */
    private MeshBuffer baseTexture;
    private MeshBuffer diffuseTexture;
    private Texture gradientTexture;
    /**
     * Collision shape, used here only to size the bounding sphere.
     */
    private MeshShape mesh;
    private Sphere bounds;
    //State variables
    private Vec3 position = new Vec3();
    private Matrix4 transform = new Matrix4();
    /**
     * Inverse of the placement, given to the collision shape together with it.
     */
    private Matrix4 pivot = new Matrix4();
    private Vec3 lightDirection = new Vec3(0, 1, 0);
    private Vec3 shadowDirection = new Vec3(0, 1, 0);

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
        // Texture paths use the full folder name, "lm_" included, followed directly by the texture
        // name.
        this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + modelFolder + textureName2);
        this.baseTexture = BufferPool.getInstance().getMesh("maps/shadows/" + modelFolder + textureName0);
        this.transform.invertInto(this.pivot);
        // Loaded from the same path as the visual model, so the collision shape follows the
        // rendered mesh.
        this.mesh = new MeshShape(this.transform, this.pivot);
        this.mesh.load("objects/landmarks/" + modelFolder.replace("lm_", ""));
        Vec3 center = this.mesh.getCenter();
        // Radius is the center height plus the mesh radius; a center at Y 5 with radius 10 gives
        // 15.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
    }

    @Override
    public final void onLoad(final GL11 graphics) {
        //Shadow map
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        // The scale comes after the translation, so the shadow grows by 1% around the landmark's
        // position, not around the world origin.
        graphics.glScalef(1.01f, 1.01f, 1.01f);
        this.baseTexture.draw(graphics);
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
    public final void onUnloadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        graphics.glScalef(1.01f, 1.01f, 1.01f);
        this.baseTexture.draw(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final void onPostDraw(final GL11 graphics) {
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        // Enlarges the overlay by 1% around the object's origin before drawing it on top of the
        // model.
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
        return null;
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
