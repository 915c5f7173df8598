/*
 * Runs a breakable scene prop that takes damage, burns and then collapses. draw() reads the
 * placement matrix from the data stream and builds everything else: the intact and destroyed
 * meshes, the collision shape, the UnitStatus hitbox and the hinge matrices that anchor the fire
 * emitters. It must run before moveTo() or any render call, because those read what it creates.
 * Each frame, moveTo() lets the hitbox update health and drives the emitters from that health.
 * After setFlag(), moveTo() sinks the intact model until fallOffset reaches -1. The render
 * callbacks choose between the intact and destroyed meshes using the collapse and selection flags.
 */
package app.scene;

import app.audio.EffectManager;
import app.audio.FireEmitter;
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
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Barricade extends RenderFlags implements Mover, Combatant, GlDrawable, Actor, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup intactModel;
    /**
     * Drawn while the prop is collapsing or selected, and may be drawn at the same time as the
     * intact model.
     */
    private MeshGroup destroyedModel;
    /**
     * Created only in two-part mode, in draw(), and null otherwise; it sits 2 units along local X
     * from the placement.
     */
    private Matrix4 leftPart;
    private Matrix4 rightPart;
    /**
     * Collision shape built from the same model path as the visuals; getTerrain() exposes it and
     * the hitbox is built around it.
     */
    private MeshShape mesh;
    private Sphere bounds;
    /**
     * Holds the health that moveTo() reads; getGun() and getEngine() both return this one object.
     */
    private UnitStatus hitbox;
    /**
     * Mesh center used as the reference point for the camera distance check; null until draw()
     * runs, so moveTo() cannot be called earlier.
     */
    private Vec3 startPosition;
    //State variables
    private Vec3 position = new Vec3();
    private Matrix4 transform = new Matrix4();
    /**
     * Inverse of transform, filled in draw() and handed to the collision shape together with
     * transform.
     */
    private Matrix4 pivot = new Matrix4();
    /**
     * Anchor for one fire emitter: the placement shifted 1 unit along X, or 0.8 in two-part mode.
     */
    private Matrix4 leftHinge = new Matrix4();
    private Matrix4 rightHinge = new Matrix4();
    private boolean collapsing = false;
    /**
     * Vertical sink of the intact model while collapsing; it goes from 0 down to -1 and is clamped
     * there.
     */
    private float fallOffset = 0;
    /**
     * Chooses between four emitters driven every frame and three emitters enabled in stages by
     * health.
     */
    private boolean hasTwoParts = false;
    private FireEmitter topSegment;
    private FireEmitter midSegment;
    private FireEmitter lowerSegment;
    /**
     * Constructed only in two-part mode; only the two-part branch of moveTo() touches it.
     */
    private FireEmitter baseSegment;

    /**
     * Creates four emitters in two-part mode and three otherwise, each with its own boolean
     * configuration.
     */
    public Barricade(final boolean hasTwoParts) {
        this.hasTwoParts = hasTwoParts;
        if (hasTwoParts) {
            this.topSegment = new FireEmitter(true, false, false, true);
            this.midSegment = new FireEmitter(false, false, false, false);
            this.lowerSegment = new FireEmitter(false, true, false, false);
            this.baseSegment = new FireEmitter(false, true, false, false);
        } else {
            this.topSegment = new FireEmitter(false, false, false, true);
            this.midSegment = new FireEmitter(false, false, false, false);
            this.lowerSegment = new FireEmitter(false, false, false, false);
        }
    }

    @Override
    public final void tick() {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void moveTo(final float delta, final Vec3 cameraPosition) {
        // Skip updates when the camera is too far away
        if (cameraPosition.distanceSquaredTo(this.startPosition) > 196) {
            return;
        }
        // The hitbox updates its bars first, so the health read on the next line already includes
        // this frame's delta.
        this.hitbox.adjustBars(delta);
        float health = this.hitbox.getHealth();
        if (health > 0) {
            // In two-part mode every emitter runs each frame while health is above zero. Three of
            // them emit once at a hinge or part matrix and then again at the main transform.
            if (this.hasTwoParts) {
                this.midSegment.emit(this.leftHinge);
                this.lowerSegment.emit(this.rightHinge);
                this.baseSegment.emit(this.leftPart);
                this.topSegment.emit(this.transform);
                this.midSegment.emit(this.transform);
                this.lowerSegment.emit(this.transform);
                this.baseSegment.emit(this.transform);
                this.topSegment.update(delta);
                this.midSegment.update(delta);
                this.lowerSegment.update(delta);
                this.baseSegment.update(delta);
            } else {
                // In single-part mode each emitter starts at its own threshold: top below 99, mid
                // below 90, lower below 70. Example: at health 85 top and mid emit, mid without
                // any setEnvironment call (85 is not below 80), and lower stays idle. At health 40
                // top gets setEnvironment(false, true) and then (true, false) in the same frame.
                if (health < 99) {
                    if (health < 90) {
                        this.topSegment.setEnvironment(false, true);
                    }
                    if (health < 50) {
                        this.topSegment.setEnvironment(true, false);
                    }
                    this.topSegment.emit(this.transform);
                    this.topSegment.update(delta);
                }
                if (health < 90) {
                    if (health < 80) {
                        this.midSegment.setEnvironment(false, true);
                    }
                    if (health < 15) {
                        this.midSegment.setEnvironment(true, false);
                    }
                    this.midSegment.emit(this.leftHinge);
                    this.midSegment.update(delta);
                }
                if (health < 70) {
                    if (health < 60) {
                        this.lowerSegment.setEnvironment(false, true);
                    }
                    if (health < 25) {
                        this.lowerSegment.setEnvironment(true, false);
                    }
                    this.lowerSegment.emit(this.rightHinge);
                    this.lowerSegment.update(delta);
                }
            }
        }

        if (this.collapsing) {
            // With no clamp this loses 0.0012 per unit of delta, so reaching -1 takes a total
            // delta of about 833.
            this.fallOffset -= 0.0012f * delta;
            if (this.fallOffset < -1) {
                this.fallOffset = -1;
                // Runs once the sink is complete, moving the flags to their final collapsed set.
                this.setStates(true, false, true, false, false);
            }
        }
    }

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        // Reads the placement matrix first, because the data stream is consumed in order.
        dataFile.writeTo(this.transform);
        // Drops the "prop_" marker, so a folder "prop_fence" loads "objects/props/fence" and
        // "objects/props/fence_destroyed".
        String modelName = "objects/props/" + modelFolder.replace("prop_", "");
        this.intactModel = new MeshGroup();
        this.intactModel.load(modelName);
        this.destroyedModel = new MeshGroup();
        this.destroyedModel.load(modelName + "_destroyed");
        this.transform.extractTranslation(this.position);
        this.transform.invertInto(this.pivot);
        this.mesh = new MeshShape(modelName, this.transform, this.pivot);
        // The hitbox is positioned at the translation extracted just above, so the transform must
        // already be read.
        this.hitbox = new UnitStatus(this, this.mesh, this.position, false, -1, -1, 0, 1);

        // Hinges start 1 unit either side of the placement along X.
        this.leftHinge.copyFrom(transform);
        this.leftHinge.translateBy(Direction.DIR_X);
        this.rightHinge.copyFrom(transform);
        this.rightHinge.translateBy(Direction.DIR_NEG_X);

        // Two-part offsets add up. The left hinge ends at +0.8 and the right at -0.9. leftPart
        // ends at +2.0 (0.8 + 1 + 0.2) and rightPart at -2.1 (-0.9 - 1 - 0.2).
        if (this.hasTwoParts) {
            this.leftHinge.translateBy(new Direction(-0.2f, 0, 0));
            this.rightHinge.translateBy(new Direction(0.1f, 0, 0));
            this.leftPart = new Matrix4();
            this.leftPart.copyFrom(this.leftHinge);
            this.leftPart.translateBy(Direction.DIR_X);
            this.leftPart.translateBy(new Direction(0.2f, 0, 0));
            this.rightPart = new Matrix4();
            this.rightPart.copyFrom(this.rightHinge);
            this.rightPart.translateBy(Direction.DIR_NEG_X);
            this.rightPart.translateBy(new Direction(-0.2f, 0, 0));
        }
        Vec3 center = mesh.getCenter();
        // Radius is the center height plus the mesh radius. A center at Y 2 with radius 3 gives 5.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
        this.startPosition = mesh.getCenter();
    }

    @Override
    public final void onLoad(final GL11 graphics) {
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        // During a collapse both meshes are drawn: the destroyed one in place and the intact one
        // sinking.
        if (collapsing || this.isSelected()) {
            graphics.glPushMatrix();
            this.transform.multGL(graphics);
            this.destroyedModel.drawAll(graphics);
            graphics.glPopMatrix();
        }
        if (!this.isSelected()) {
            graphics.glPushMatrix();
            if (collapsing) {
                // Applied before the object's matrix, so the sink runs along the parent's Y axis
                // rather than the prop's own axis.
                graphics.glTranslatef(0, this.fallOffset, 0);
            }
            this.transform.multGL(graphics);
            this.intactModel.drawAll(graphics);
            graphics.glPopMatrix();
        }

    }

    @Override
    public final void onUnloadScene(final GL11 graphics, final Matrix4 transform) {
        // Draws only the intact model, under the caller's matrix followed by the prop's own, and
        // only when the prop is neither selected nor collapsing.
        if (!this.isSelected() && !collapsing) {
            graphics.glPushMatrix();
            transform.multGL(graphics);
            this.transform.multGL(graphics);
            if (collapsing) {
                graphics.glTranslatef(0, this.fallOffset, 0);
            }
            this.intactModel.drawAll(graphics);
            graphics.glPopMatrix();
        }
    }

    @Override
    public final void onPreDraw(final GL11 graphics) {
        // Renders the hitbox's own visuals before the main draw.
        this.hitbox.render(graphics);
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final UnitType getStats() {
        return UnitType.BARRICADE;
    }

    @Override
    public final void setFlag(final boolean remoteStatus) {
        // Does nothing once selected. Otherwise it starts the collapse, plays the collapse effect
        // at the placement and switches the flag set.
        if (this.isSelected()) {
            return;
        }
        this.collapsing = true;
        EffectManager.getInstance().drawSmallCollapseLoop(this.transform);
        this.setStates(true, true, false, false, false);
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.BARRICADE;
    }

    @Override
    public final Mover getTurret() {
        return this;
    }

    @Override
    public final Ship getGun() {
        // The gun and engine views both resolve to the hitbox, so damage routed through either
        // reaches the same health.
        return this.hitbox;
    }

    @Override
    public final Target getEngine() {
        return this.hitbox;
    }

    @Override
    public final Combatant getSensor() {
        return this;
    }

    @Override
    public final Vehicle getCrew() {
        // No crew object is attached.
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

    @Override
    public final void onTick2() {

    }

    @Override
    public final Bounds getTerrain() {
        return this.mesh;
    }
}
