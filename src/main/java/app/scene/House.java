/*
 * Draws a static building with no collision shape and no hitbox. draw() reads the placement matrix
 * and two names, of which only the first is used. It loads the model from the buildings folder and
 * a shadow mesh and a diffuse mesh that share that first name. The shadow is drawn in onLoad() and
 * onUnloadScene(), the model in onLoadScene(), the diffuse overlay with the gradient texture bound
 * in onPostDraw(), and a mirrored copy of the model in onDrawOverlay().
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
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class House extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup model;
    private Sphere bounds;
    private MeshBuffer shadowTexture;
    private MeshBuffer diffuseTexture;
    /**
     * Shared gradient texture from the model cache, bound before the diffuse overlay is drawn.
     */
    private Texture gradientTexture;
    //State variables
    private Vec3 position = new Vec3();
    private Matrix4 transform = new Matrix4();
    private Vec3 lightDirection = new Vec3(0, 1, 0);
    private Vec3 shadowDirection = new Vec3(0, 1, 0);

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolderIn) {
        dataFile.writeTo(this.transform);
        String textureName0 = dataFile.readName();
        // The second name is read and discarded so the data stream stays aligned for the next
        // object.
        dataFile.readName();
        this.transform.transformVector(this.lightDirection, this.shadowDirection);
        this.transform.extractTranslation(this.position);
        String modelFolder = "objects/buildings/" + modelFolderIn;
        this.model = new MeshGroup();
        this.model.load(modelFolder);
        this.gradientTexture = ModelCache.getInstance().load("utils/gradient");
        this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + modelFolderIn + textureName0);
        // Shadow and diffuse maps use the same texture name under different folders.
        this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + modelFolderIn + textureName0);
        // Fixed bounds regardless of model size: centered 1.7 units up with a radius of 10.
        this.bounds = new Sphere(this.position.getX(), 1.7f, this.position.getZ(), 10);
    }

    @Override
    public final void onLoad(final GL11 graphics) {
        //Shadow map
        graphics.glPushMatrix();
        // The shadow pass applies the placement through translateGL(), while the model passes use
        // multGL().
        this.transform.translateGL(graphics);
        this.shadowTexture.draw(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        this.model.drawAll(graphics);
        // Color is re-applied after the model, still inside the pushed matrix.
        GlColor.applyColor(graphics);
        graphics.glPopMatrix();
    }

    @Override
    public final void onUnloadScene(final GL11 graphics, final Matrix4 transform) {
        //Shadow map
        graphics.glPushMatrix();
        this.transform.translateGL(graphics);
        this.shadowTexture.draw(graphics);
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
    public final void onDrawOverlay(final GL11 graphics) {
        // Mirrored copy of the model below the ground
        graphics.glFrontFace(GL11.GL_CW);
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        graphics.glTranslatef(0, -4, 0);
        // The flip follows the shift, so a model point at local Y 3 ends up at Y -7.
        graphics.glScalef(1, -1, 1);
        this.model.drawAll(graphics);
        graphics.glPopMatrix();
        graphics.glFrontFace(GL11.GL_CCW);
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
