/*
 * A destructible tree that can come down in two ways. setHealth starts a burn: moveTo lowers
 * fallScale while a fire emitter runs, and the tree is felled when fallScale reaches 0.
 * applyDamage, applyHeal and onTick fell it at once. Once felled, moveTo shrinks height to 0.3,
 * which both draw passes use to squash the foliage and tip the trunk; then collapsed is set and
 * setStates is called. All updates are skipped when the point is more than 14 units from center.
 */
package app.scene;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Tree extends RenderFlags implements
        Mover, GlDrawable, Effect, Target, Ship, ObjectParts {

    private Texture propsMaterial;
    private MeshBuffer model, trunkModel;

    private Sphere boundsOne, boundsTwo;

    private boolean felled = false;
    private boolean collapsed = false;
    private boolean fallStarted = false;
    private float height = 1;
    private float fallScale = 1;

    private FireEmitter renderer;

    private Vec3 center;

    private final Vec3 position = new Vec3();
    private final Matrix4 transform = new Matrix4();

    /**
     * Runs at most once: the felled and collapsed flags block repeats, and each run plays a small
     * collapse effect.
     */
    private void markFelled() {
        if (!felled && !collapsed) {
            setStates(true, true, true, false, false);

            felled = true;
            EffectManager.getInstance().drawSmallCollapse(transform);
        }
    }

    @Override
    public final void moveTo(float delta, Vec3 point) {
        final float dz2 = point.distanceSquaredTo(center);
        if (dz2 > 196)
            return;

        // The felled branch is tested first, so once the tree is felled the burn stops updating
        // and emitting.
        if (felled && !collapsed) {
            // Height drops by 0.001 per unit of delta and is clamped at 0.3, so falling from 1
            // takes a total delta of 700.
            height -= delta * 0.001f;

            if (height < 0.3f) {
                height = 0.3f;
                collapsed = true;
                setStates(true, false, true, false, false);
            }
        } else if (fallStarted) {
            // fallScale loses 1/3000 per unit of delta, so a burn lasts a total delta of 3000
            // before it fells the tree.
            fallScale -= delta / 3000f;
            if (fallScale <= 0) {
                fallScale = 0;
                markFelled();
            } else {
                // The emitter follows the tree's transform and is stepped only while burning.
                renderer.emit(transform);
                renderer.update(delta);
            }
        }
    }

    @Override
    public final void setSpeed(float speed, boolean keep) {
        // nothing
    }

    @Override
    public final void draw(DataSource data, GL11 gl11, String rootPath, String name) {
        data.writeTo(transform);

        final String objectPath = "objects/trees/" + name;

        propsMaterial = ModelCache.getInstance().load("objects/props/props2");
        model = BufferPool.getInstance().getMesh(objectPath);

        // Any object path containing tree1 also gets a trunk mesh; other trees have none and skip
        // the trunk draw.
        if (objectPath.contains("tree1")) {
            trunkModel = BufferPool.getInstance().getMesh(objectPath + "_trunk");
        } else {
            trunkModel = null;
        }

        transform.extractTranslation(position);

        // The terrain sphere is always loaded from the tree1 shape, whatever the tree's name, and
        // then moved to this tree's position.
        boundsOne = new Sphere("objects/trees/tree1");
        boundsOne.translate(position);

        renderer = new FireEmitter(true, false, false, true);

        final Vec3 tmp = boundsOne.getCenter();
        // The area sphere shares that centre with radius y + r, so it extends below the centre's
        // height.
        boundsTwo = new Sphere(tmp.getX(), tmp.getY(), tmp.getZ(), tmp.getY() + boundsOne.getRadius());
        center = boundsTwo.getCenter2();
    }

    @Override
    public final void spawn(Vec3 vec3, Direction dir2, float speed) {
        // nothing
    }

    @Override
    public final void applyDamage(float damage) {
        markFelled();
    }

    @Override
    public final void applyHeal(float heal) {
        markFelled();
    }

    @Override
    public final void onDrawScene(GL11 gl11, Matrix4 matrix) {
        // An alpha test at 0.5 applies to this draw, and the threshold is set back to 0.05 at the
        // end.
        gl11.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);

        propsMaterial.bind(gl11);

        gl11.glPushMatrix();
        // In this pass the caller's matrix is applied before the tree transform.
        matrix.multGL(gl11);
        transform.multGL(gl11);

        gl11.glPushMatrix();
        // Height squashes only the foliage, inside its own push and pop, so the trunk is not
        // scaled.
        gl11.glScalef(1, height, 1);
        model.draw(gl11);
        gl11.glPopMatrix();

        if (trunkModel != null) {
            // The trunk tips by 90 - 90 * height degrees about -z: 0 at full height and 63 at the
            // 0.3 minimum.
            gl11.glRotatef(90 - height * 90, 0, 0, -1);
            trunkModel.draw(gl11);
        }

        gl11.glPopMatrix();

        gl11.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
    }

    @Override
    public final UnitType getStats() {
        return UnitType.TREE;
    }

    @Override
    public final void setHealth(float health) {
        // fall
        fallStarted = true;
    }

    @Override
    public final void onUpdate(GL11 gl11) {
        gl11.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);

        propsMaterial.bind(gl11);

        gl11.glPushMatrix();
        transform.multGL(gl11);

        gl11.glPushMatrix();
        gl11.glScalef(1, height, 1);
        // The foliage colour is scaled by fallScale while it is drawn, then applyColor is called.
        GlColor.applyColorScaled(gl11, fallScale);
        model.draw(gl11);
        GlColor.applyColor(gl11);
        gl11.glPopMatrix();

        if (trunkModel != null) {
            gl11.glRotatef(90 - height * 90, 0, 0, -1);
            trunkModel.draw(gl11);
        }

        gl11.glPopMatrix();

        gl11.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
    }

    @Override
    public final void onTick() {
        markFelled();
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.TREE;
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    /**
     * Every role except sensor and crew is this tree, so hits routed through any of them reach the
     * methods here.
     */
    @Override
    public final Mover getTurret() {
        return this;
    }

    @Override
    public final Ship getGun() {
        return this;
    }

    @Override
    public final Target getEngine() {
        return this;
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
        return boundsTwo;
    }

    @Override
    public final Bounds getTerrain() {
        return boundsOne;
    }

}
