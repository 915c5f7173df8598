/*
 * Runs a destructible landmark that sinks into the ground when hit and is then replaced by its
 * wreck. draw() reads the placement matrix and two texture names, then loads the intact and
 * destroyed meshes, a shadow mesh, a diffuse overlay mesh, the collision shape and the hitbox.
 * setFlag() scores the hit once and starts the collapse. moveTo() then lowers the intact model
 * with growing speed until the offset passes -4, at which point the building counts as collapsed.
 * The shadow, model and overlay passes all hide the intact parts once collapsed, while the
 * destroyed mesh keeps drawing.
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
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Building4 extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup model;
    /**
     * Shadow-map mesh, drawn at the world position in onLoad() and onUnloadScene().
     */
    private MeshBuffer shadowTexture;
    private MeshBuffer diffuseTexture;
    private Texture gradientTexture;
    private MeshGroup destroyedModel;
    private MeshShape mesh;
    private Sphere bounds;
    private UnitStatus hitbox;
    /**
     * Effect manager cached in draw(); onStart() and onFinish() need it, so they must not run
     * before draw().
     */
    private EffectManager buildingManager;
    //State variables
    private Vec3 position = new Vec3();
    private Matrix4 transform = new Matrix4();
    private Matrix4 pivot = new Matrix4();
    private float fallOffset = 0;
    private boolean collapsing = false;
    /**
     * Set once the sink passes -4; from then on only the destroyed mesh is drawn.
     */
    private boolean collapsed = false;
    /**
     * Sink speed per unit of delta. It starts at 0 and grows every frame, so the fall accelerates.
     */
    private float speed = 0;
    /**
     * Starts at (0, 1, 0) and is passed with localUp to transformVector() in draw(); the camera
     * range check measures from it.
     */
    private Vec3 rangeCenter = new Vec3(0, 1, 0);
    private Vec3 localUp = new Vec3(0, 1, 0);

    @Override
    public final void onStart() {
        buildingManager.drawSmokePuff(hitbox.getPosition(), hitbox.getAngle());
    }

    @Override
    public final void moveTo(final float delta, final Vec3 cameraPosition) {
        // Skip the animation when the camera is too far away
        if (cameraPosition.distanceSquaredTo(rangeCenter) > 196) {
            return;
        }
        if (collapsing && !collapsed) {
            // Speed is raised after it is used, so the first frame moves 0. With delta 16 each
            // frame, the offset after n frames is about 0.000128 × n × (n − 1), which passes -4
            // after roughly 177 frames.
            this.fallOffset -= this.speed * delta;
            this.speed += 0.000001f * delta;
            if (this.fallOffset < -4) {
                // collapsing stays true so the destroyed mesh keeps drawing. The offset is reset
                // to 0, which has no visible effect because collapsed now hides every pass that
                // uses it.
                this.collapsing = true;
                this.collapsed = true;
                this.fallOffset = 0;
                this.setStates(true, false, true, false, false);
            }

        }
    }

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        dataFile.writeTo(this.transform);
        // The first name selects the shadow map and the second the diffuse map; they must be read
        // in this order, right after the matrix.
        String textureName0 = dataFile.readName();
        String textureName2 = dataFile.readName();
        this.transform.transformVector(this.rangeCenter, this.localUp);
        this.transform.extractTranslation(this.position);
        this.model = new MeshGroup();
        this.model.load("objects/landmarks/" + modelFolder.replace("lm_", ""));
        this.destroyedModel = new MeshGroup();
        this.destroyedModel.load("objects/landmarks/" + modelFolder.replace("lm_", "") + "_des");
        this.gradientTexture = ModelCache.getInstance().load("utils/gradient");
        // Texture paths keep the full folder name, "lm_" included, and append the texture name
        // with no separator, unlike the model paths.
        this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + modelFolder + textureName2);
        this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + modelFolder + textureName0);
        this.transform.invertInto(this.pivot);
        this.mesh = new MeshShape(this.transform, this.pivot);
        this.mesh.load("objects/landmarks/" + modelFolder.replace("lm_", ""));
        // The hitbox is sized by the collision mesh radius.
        this.hitbox = new UnitStatus(this, this.mesh, this.position, false, -1, -1, 0, this.mesh.getRadius());
        this.buildingManager = EffectManager.getInstance();
        Vec3 center = this.mesh.getCenter();
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
    }

    @Override
    public final void onLoad(final GL11 graphics) {
        //Shadow map
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        // The shadow sinks with the building and disappears once collapsed.
        if (!this.collapsed) {
            graphics.glTranslatef(0, this.fallOffset, 0);
            this.shadowTexture.draw(graphics);
        }
        graphics.glPopMatrix();
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        this.transform.multGL(graphics);
        // While collapsing, the wreck is drawn in place under the sinking intact model.
        if (collapsing) {
            this.destroyedModel.drawAll(graphics);
        }
        if (!collapsed) {
            graphics.glTranslatef(0, this.fallOffset, 0);
            this.model.drawAll(graphics);
        }
        graphics.glPopMatrix();
    }

    @Override
    public final void onTick2() {

    }

    @Override
    public final void onUnloadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glPushMatrix();
        graphics.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
        if (!this.collapsed) {
            graphics.glTranslatef(0, this.fallOffset, 0);
            this.shadowTexture.draw(graphics);
        }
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
        // Enlarges the overlay by 1% around the object's origin before drawing it over the model.
        graphics.glScalef(1.01f, 1.01f, 1.01f);
        this.gradientTexture.bind(graphics);
        if (!this.collapsed) {
            graphics.glTranslatef(0, this.fallOffset, 0);
            this.diffuseTexture.draw(graphics);
        }
        graphics.glPopMatrix();
    }

    @Override
    public final void onFinish() {
        // Puffs smoke only while the building is still intact.
        if (!this.collapsing && !this.collapsed) {
            buildingManager.drawSmokePuff(hitbox.getPosition(), hitbox.getAngle());
        }
    }

    @Override
    public final UnitType getStats() {
        return UnitType.BUILDING;
    }

    @Override
    public final void setFlag(final boolean remoteStatus) {
        // Guard so the score is added only once per building, however many hits arrive.
        if (this.collapsing || this.collapsed) {
            return;
        }
        // Adds to a global score counter shared by every building.
        GameSettings.scoreBuilding += 10;
        this.buildingManager.drawCollapse(this.transform);
        this.collapsing = true;
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.BUILDING;
    }

    @Override
    public final Mover getTurret() {
        return this;
    }

    @Override
    public final Ship getGun() {
        return this.hitbox;
    }

    @Override
    public final Target getEngine() {
        // Has no engine or sensor view; callers get null.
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
