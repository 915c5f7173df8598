/*
 * Implements a pedestrian as a lightweight unit that answers several unit interfaces, mostly with
 * fixed values or no-ops, and returns itself from most of its part getters. At any time one of
 * four controllers is active, chosen by the attacking and chasing flags and the inherited selected
 * state. The same priority order (attack, chase, selected, walk) applies when moveTo advances a
 * controller and in both draw passes. applyDamage, applyHeal, onTick, setHealth and tick each act
 * only while none of those states is set; when they do, they bump a shared pedestrian score
 * counter and change render states through setStates.
 */
package app.units;

import javax.microedition.khronos.opengles.GL11;

import app.audio.SoundEffect;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.graphics.MeshSequence;
import app.graphics.math.BoundingBox;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;

public final class PedestrianUnit extends RenderFlags
implements Vehicle2, Combatant, Effect, Target, Ship {
    private Vec3 position = new Vec3();
    private Direction orientation = new Direction();
    private Matrix4 localMatrix = new Matrix4();
    private Matrix4 worldMatrix;
    private float speed = 0.0F;
    private boolean chasing = false;
    private boolean attacking = false;
    private boolean initialized = true;
    /**
     * The mesh, animation and effect sequences below are assigned only through setComponents.
     */
    private MeshSequence navGrid;
    private MeshSequence animSet;
    private MeshSequence meshSet;
    private MeshSequence effects;
    private BoundingBox skeleton;
    private Sphere collider;
    private SoundEffect startCue;
    private SoundEffect idleCue;
    private SoundEffect deathCue;
    private TrackAnimator walkController;
    private DebrisPiece chaseController;
    private FadeEffect deathController;
    private FadingCorpse attackController;

    public PedestrianUnit() {
        // The controllers below receive the field references as they stand after this call, so the
        // components must already be in place here; assigning fields later does not reach
        // controllers that were built earlier.
        PedestrianAssets.setupUnit(this);
        skeleton = new BoundingBox("objects/units/pedestrians/bv");
        collider = new Sphere(skeleton.getCenter().getX(), skeleton.getCenter().getY(), skeleton.getCenter().getZ(),
                              position.getY() + skeleton.getRadius());
        walkController = new TrackAnimator(localMatrix, worldMatrix, position, skeleton, collider, meshSet, animSet, meshSet);
        chaseController = new DebrisPiece(localMatrix, worldMatrix, position, skeleton, collider, animSet, effects);
        deathController = new FadeEffect(localMatrix, worldMatrix, effects, false);
        attackController = new FadingCorpse(worldMatrix, position, navGrid);
    }

    private void enterIdle() {
        // Leaves walking only when no other mode is active: it adds one to the shared score, sets
        // render states and restarts the controller that moveTo advances while the unit is
        // selected.
        if (!isSelected() && !chasing && !attacking) {
            GameSettings.scorePedestrians++;
            setStates(true, true, true, false, false);
            deathController.restart();
        }
    }

    /**
     * Ignored; walk speed comes from steer, and throttle comes from strafe.
     */
    @Override
    public final void setSpeed(float baseSpeed) {
    }

    @Override
    public final void steer(float turnAmount, float elapsed) {
        // turnAmount is forwarded as the walk speed; elapsed is not used.
        walkController.setSpeed(turnAmount);
    }

    @Override
    public final void moveTo(float elapsed, Vec3 center) {
        // units far from the given center are only updated on their first call
        if (!(elapsed < 0.0F) && (initialized || !(center.distanceSquaredTo(position) > 196.0F))) {
            // Cleared after the first accepted call, so from then on updates need the center
            // within 14 units (196 is 14 squared); negative elapsed is always skipped.
            initialized = false;
            // A finished attack takes precedence and only changes render states; otherwise exactly
            // one controller advances, in the same priority order as the draw passes.
            if (attackController.isFinished()) {
                setStates(false, false, true, false, false);
            } else if (attacking) {
                attackController.advance(elapsed);
            } else if (chasing) {
                chaseController.advance(elapsed);
            } else if (isSelected()) {
                deathController.advance(elapsed);
            } else {
                walkController.tick(elapsed);
            }
        }
    }

    @Override
    public final void setSpeed(float baseSpeed, boolean runSpeed) {
    }

    @Override
    public final void setTarget(Vec3 center) {
        // Teleports the unit: moves its position and both bounds, then ticks the walk controller
        // with zero elapsed time.
        position.set(center);
        skeleton.translate(center);
        collider.translate(center);
        walkController.tick(0.0F);
    }

    @Override
    public final void spawn(Vec3 center, Direction dir, float baseSpeed) {
    }

    public final void setComponents(Matrix4 worldMatrix, MeshSequence meshSet, MeshSequence navGrid, MeshSequence animSet, MeshSequence effects, SoundEffect startCue, SoundEffect idleCue, SoundEffect deathCue) {
        // Stores references only; controllers built in the constructor keep whatever they were
        // given at that time.
        this.worldMatrix = worldMatrix;
        this.meshSet = meshSet;
        this.navGrid = navGrid;
        this.animSet = animSet;
        this.effects = effects;
        this.startCue = startCue;
        this.idleCue = idleCue;
        this.deathCue = deathCue;
    }

    @Override
    public final void onLoad(GL11 gl) {
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 centerMat) {
        // Priority matches moveTo, so the active controller is the one drawn.
        if (attacking) {
            attackController.draw(gl);
        } else if (chasing) {
            chaseController.render(gl);
        } else if (isSelected()) {
            deathController.render(gl);
        } else {
            walkController.renderTracks(gl);
        }
    }

    @Override
    public final void setEngaged(boolean engaged) {
    }

    @Override
    public final void applyDamage(float damage) {
        enterIdle();
    }

    @Override
    public final void strafe(float distance, float elapsed) {
        // Only the elapsed argument reaches the walk controller, as its throttle; distance is not
        // used.
        walkController.setThrottle(elapsed);
    }

    @Override
    public final void onUnloadScene(GL11 gl, Matrix4 centerMat) {
        if (attacking) {
            attackController.drawAt(gl, centerMat);
        } else if (chasing) {
            chaseController.renderAt(gl, centerMat);
        } else if (isSelected()) {
            deathController.renderAt(gl, centerMat);
        } else {
            walkController.renderAt(gl, centerMat);
        }
    }

    @Override
    public final void setVisible(boolean hidden) {
    }

    /**
     * Sets a fixed render-state pattern whatever the current mode.
     */
    @Override
    public final void fire() {
        setStates(true, true, false, true, true);
    }

    @Override
    public final void applyHeal(float amount) {
        enterIdle();
    }

    @Override
    public final void setDriving(boolean celebrating) {
    }

    @Override
    public final UnitType getStats() {
        return UnitType.PEDESTRIAN;
    }

    @Override
    public final void setHealth(float health) {
        // Starts the chase once, because setting chasing blocks this guard on later calls. The
        // chase controller is advanced by speed, a field this class never changes from 0.
        if (!isSelected() && !chasing && !attacking) {
            GameSettings.scorePedestrians++;
            setStates(true, true, false, false, false);
            startCue.play(position);
            chasing = true;
            chaseController.advance(speed);
        }
    }

    @Override
    public final void onTick() {
        // The idle cue plays whenever the unit is not selected, even when enterIdle's own guard
        // skips its state change.
        if (!isSelected()) {
            enterIdle();
            idleCue.play(position);
        }
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.PEDESTRIAN;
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
        return this;
    }

    @Override
    public final Target getEngine() {
        return this;
    }

    @Override
    public final Combatant getSensor() {
        return this;
    }

    @Override
    public final Vehicle getCrew() {
        // No crew is exposed for a pedestrian.
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final Bounds getArea() {
        return collider;
    }

    @Override
    public final float getMinRange() {
        // 100 while not selected, and 0 once selected.
        return isSelected() ? 0.0F : 100.0F;
    }

    @Override
    public final float getMaxRange() {
        return 0.0F;
    }

    @Override
    public final boolean canAim() {
        return false;
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean isEngaged() {
        return false;
    }

    @Override
    public final float getTurretYaw() {
        return 0.0F;
    }

    @Override
    public final float getTurretPitch() {
        // Both pitch getters report the walk controller's angle.
        return walkController.getAngle();
    }

    @Override
    public final float getGunPitch() {
        return walkController.getAngle();
    }

    @Override
    public final Vec3 getMount() {
        return position;
    }

    @Override
    public final Direction getRotation() {
        return orientation;
    }

    @Override
    public final void tick() {
        // Enters attack mode once. From then on both draw passes render attackController, and
        // moveTo advances it until it reports finished.
        if (!isSelected() && !chasing && !attacking) {
            GameSettings.scorePedestrians++;
            deathCue.play(position);
            attacking = true;
            attackController.restart();
        }
    }

    @Override
    public final Bounds getTerrain() {
        return skeleton;
    }
}
