/*
 * Assembles a tank unit from shared position and matrix objects that a TankMotion instance writes
 * each step and that the render callbacks read. moveTo is the per-step driver: it updates health
 * bars and motion, derives two effect attachment matrices from the turret matrix, scrolls the
 * track texture offset, emits damage effects by health band and drives engine and track sounds.
 * Input methods such as steer, strafe, setSpeed and setTarget forward to TankMotion, and most
 * input and render methods do nothing while isSelected() reports true, in which case onLoadScene
 * draws the destroyed model instead.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.CannonEffect;
import app.camera.GatlingEffect;
import app.camera.Triggerable;
import app.engine.Actor;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.Combatant;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Tank unit: models, motion, sounds and effects.
 */
public final class TankEntity extends RenderFlags implements Vehicle2,
        Vehicle, Actor, Effect {
    // positioning
    private Vec3 position = new Vec3();
    /**
     * These objects are handed by reference to TankMotion, MeshShape and UnitStatus, so they
     * change in place when motion updates and must not be replaced with new instances.
     */
    private Direction groundNormal = new Direction();
    private Matrix4 hullMatrix = new Matrix4();
    private Matrix4 hullRotation = new Matrix4();
    private Matrix4 turretMatrix = new Matrix4();
    private Matrix4 trackMatrixFront = new Matrix4();
    private Matrix4 trackMatrixBack = new Matrix4();

    // animation
    private Vec3 engineColor = new Vec3(0, 0.371f, 1.039f);
    /**
     * trackColor and engineColor above serve as translation offsets from turretMatrix for the two
     * effect matrices built in moveTo.
     */
    private Vec3 trackColor = new Vec3(0.12f, 0.38f, 0.39f);
    private boolean lightsOn = false;
    private FireEmitter lightController = new FireEmitter(true, false, false,
            true);
    private Vec3 highlightColor = new Vec3(1, 1, 0.2f);
    private boolean destroyed = false;
    private boolean alive;

    /**
     * Texture scroll for the tracks, kept within [-360, 360] in moveTo and applied through the
     * texture matrix in onLoadScene.
     */
    private float treadOffset;

    // the tank model
    private MeshBuffer lightsBase;
    private MeshBuffer lightsEmit;
    private MeshBuffer tankBody;
    private MeshBuffer turret;
    private MeshBuffer track;
    private Texture bodyModelShadow;
    private MeshGroup destroyedModel;

    // tank collision/bounds volumes
    private MeshShape bodyVolume;
    private Sphere hullBox;

    // motion physics
    private TankMotion motion;

    // physics + playback engine
    private UnitStatus physicsBody;
    private EffectManager cameraFollow;

    // sounds and effects
    private AttenuatedSound engineSound;
    private AttenuatedSound trackSound;
    private Triggerable soundEngineRef;
    private Triggerable soundTracksRef;

    public TankEntity(boolean touching, boolean didit) {
        // isAlive returns destroyed (the first argument), while alive (the second) enables the
        // distance cut-off in moveTo.
        alive = didit;
        destroyed = touching;

        // The light meshes load only here, so they stay null otherwise and onUnload and onDraw
        // check for that.
        if (WorldRenderer.getInstance().isShadowed()) {
            lightsBase = BufferPool.getInstance().getMesh(
                    "objects/units/tank/tank_light");
            lightsEmit = BufferPool.getInstance().getMesh(
                    "objects/units/tank/tank_emit");
        }

        tankBody = BufferPool.getInstance().getMesh(
                "objects/units/tank/tank");
        turret = BufferPool.getInstance().getMesh(
                "objects/units/tank/turret");
        track = BufferPool.getInstance().getMesh(
                "objects/units/tank/track");

        bodyModelShadow = ModelCache.getInstance().load("objects/units/tank/tank");

        destroyedModel = new MeshGroup();
        destroyedModel.load("objects/units/tank/tank_destroyed");

        // Built on hullMatrix and hullRotation so the collision volume follows the same matrices
        // the hull is drawn with.
        bodyVolume = new MeshShape("objects/units/tank/bv", hullMatrix,
                hullRotation);
        hullBox = new Sphere(bodyVolume.getCenter().getX(), bodyVolume
                .getCenter().getY(), bodyVolume.getCenter().getZ(), position
                .getY()
                + bodyVolume.getRadius());

        // Argument order maps this class's fields onto TankMotion's: position becomes its Vec3
        // position, hullMatrix its track/model matrix, hullRotation its inverse hull transform and
        // turretMatrix its turret transform; 0.7 is the clearance radius and 0.5 scales all motion
        // rates.
        motion = new TankMotion(this, new Sphere("objects/units/tank/bv_front"),
                new Sphere("objects/units/tank/bv_back"), position, groundNormal, hullBox,
                hullMatrix, hullRotation, turretMatrix, 0.7f, 0.5f);

        physicsBody = new UnitStatus(this, bodyVolume, position, false, -1, -1, 0,
                bodyVolume.getRadius());
        cameraFollow = EffectManager.getInstance();

        // Effect objects bound to the two attachment matrices; they are toggled by setEngaged and
        // setVisible and registered for drawing below.
        soundEngineRef = new CannonEffect(physicsBody, trackMatrixFront);
        soundTracksRef = new GatlingEffect(physicsBody, trackMatrixBack, 1, 7);

        WorldRenderer.getInstance().registerParts(soundEngineRef);
        WorldRenderer.getInstance().registerParts(soundTracksRef);

        engineSound = SoundManager.getInstance().createAttenuatedSound(
                "audio/engine", 4850);
        trackSound = SoundManager.getInstance().createAttenuatedSound(
                "audio/tracks", 2900);
    }

    @Override
    public final void onStart() {
        lightController.emit(hullMatrix);
    }

    @Override
    public final Vec3 getBody() {
        return highlightColor;
    }

    @Override
    public final void setSpeed(float f) {
        // Sets heading, turret heading and hull yaw together in TankMotion, snapping the whole
        // tank to one direction.
        motion.setYaw(f);
    }

    @Override
    public final void steer(float dir, float dist) {
        if (!isSelected()) {
            // The throttle turns TankMotion's heading rather than moving the tank; forward speed
            // comes from strafe.
            motion.setThrottle(dir);
        }
    }

    @Override
    public final void moveTo(float elapsed, Vec3 from) {
        // no update for a negative step or, when enabled, beyond a distance of 14
        if (elapsed < 0 || (this.alive && from.distanceSquaredTo(position) > 196)) {
            return;
        }

        physicsBody.adjustBars(elapsed);

        // Runs before the attachment matrices are rebuilt so they use this step's turretMatrix.
        motion.update(elapsed);

        // adjust track transforms
        trackMatrixFront.copyFrom(turretMatrix);
        trackMatrixFront.translateBy(engineColor);

        trackMatrixBack.copyFrom(turretMatrix);
        trackMatrixBack.translateBy(trackColor);

        // With steer 1 the top speed is 0.003*0.5=0.0015, so a 16-unit step scrolls the tread by
        // 0.0015*16*0.08=0.00192.
        treadOffset -= motion.getSpeed() * elapsed * 0.08f;

        // reduce overflows
        while (treadOffset < -360f) {
            treadOffset += 360f;
        }
        while (treadOffset > 360f) {
            treadOffset -= 360f;
        }

        lightController.update( elapsed);
        // Bands are checked lowest first, so health 40 takes the middle branch; at 75 or above
        // nothing new is emitted.
        if (physicsBody.getHealth() < 25) {
            lightController.setEnvironment(true, false);
            lightController.emit(hullMatrix);
        } else if (physicsBody.getHealth() < 50) {
            lightController.setEnvironment(false, true);
            lightController.emit(hullMatrix);
        } else if (physicsBody.getHealth() < 75) {
            lightController.setEnvironment(false, false);
            lightController.emit(hullMatrix);
        }

        // The engine sound starts on every step; the track sound plays only while motion speed is
        // non-zero.
        engineSound.start(position, 0.6f, 1f);
        if (Math.abs(motion.getSpeed()) > 0) {
            trackSound.start(position, 1f, 1f);
        } else {
            trackSound.stop();
        }
    }

    @Override
    public final void setTarget(Vec3 f) {
        motion.applyTransform(f);
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final void onLoad(GL11 gl) {
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 transform) {
        // When isSelected() is true only the destroyed model is drawn at the hull matrix.
        if (isSelected()) {
            gl.glPushMatrix();
            hullMatrix.multGL(gl);
            destroyedModel.drawAll(gl);
            gl.glPopMatrix();
        } else {
            bodyModelShadow.bind(gl);

            gl.glPushMatrix();

            hullMatrix.multGL(gl);
            tankBody.draw(gl);

            // animate tracks
            gl.glMatrixMode(GL10.GL_TEXTURE);
            // The texture matrix is reset before translating so the offset does not accumulate
            // across frames.
            gl.glLoadIdentity();
            gl.glTranslatef(0, treadOffset, 0);

            track.draw(gl);

            // leave matrix mode
            gl.glLoadIdentity();
            // Resetting the texture matrix and returning to modelview stops the tread scroll from
            // shifting textures drawn afterwards.
            gl.glMatrixMode(GL10.GL_MODELVIEW);

            gl.glPopMatrix();

            gl.glPushMatrix();

            // turretMatrix already holds the tank position, so it is applied without hullMatrix.
            turretMatrix.multGL(gl);
            turret.draw(gl);

            gl.glPopMatrix();
        }
    }

    @Override
    public final void setEngaged(boolean fire) {
        if (!isSelected()) {
            soundEngineRef.setFiring(fire);
            // lightsOn only mirrors this flag for isEngaged.
            lightsOn = fire;
        }
    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final float getSpeed() {
        return 1;
    }

    public final void steer(float speed) {
        // Turns heading and turret heading but leaves hull yaw, which TankMotion then eases toward
        // heading while the tank moves.
        motion.setHeading(speed);
    }

    @Override
    public final void strafe(float direction, float shifting) {
        if (!isSelected()) {
            // The second argument sets TankMotion's steer input, which sets the target speed.
            motion.setSteer(shifting);
        }
    }

    @Override
    public final void onUnload(GL11 gl) {
        if (!isSelected()) {
            gl.glPushMatrix();
            hullMatrix.multGL(gl);
            if (lightsBase != null) {
                lightsBase.draw(gl);
            }
            gl.glPopMatrix();
        }
    }

    @Override
    public final void onUnloadScene(GL11 gl,
            Matrix4 transform) {
        if (!isSelected()) {
            gl.glPushMatrix();
            // The caller's transform is applied before each model matrix so the body and turret
            // are drawn in that transform's space.
            transform.multGL(gl);

            hullMatrix.multGL(gl);
            tankBody.draw(gl);
            gl.glPopMatrix();

            gl.glPushMatrix();
            transform.multGL(gl);
            turretMatrix.multGL(gl);
            turret.draw(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final void setVisible(boolean fire) {
        if (!isSelected()) {
            soundTracksRef.setFiring(fire);
        }
    }

    @Override
    public final void onFinish() {
        // Uses the physics body's position and angle, not the position field directly.
        cameraFollow.drawImpactPulse(physicsBody.getPosition(), physicsBody.getAngle());
    }

    @Override
    public final void fire() {
        physicsBody.resetHealth();
        // Restores health and sets the RenderFlags states together.
        setStates( true, true, false, true, true);
    }

    @Override
    public final void onDraw(GL11 gl) {
        if (!isSelected()) {
            gl.glPushMatrix();
            hullMatrix.multGL(gl);
            if (lightsEmit != null) {
                lightsEmit.draw(gl);
            }
            gl.glPopMatrix();
        }
    }

    @Override
    public final void setDriving(boolean sound) {
    }

    @Override
    public final UnitType getStats() {
        return UnitType.TANK;
    }

    @Override
    public final void setFlag(boolean touching) {
        if (!isSelected()) {
            // Zeroes throttle, speed and steer input, silences effects and sounds, then triggers
            // an explosion at the current position.
            motion.resetMotion();

            soundEngineRef.setFiring(false);
            soundTracksRef.setFiring(false);

            if (engineSound != null) {
                engineSound.stop();
            }
            if (trackSound != null) {
                trackSound.stop();
            }

            setStates(true, false, true, false, false);
            cameraFollow.drawExplosion(position, true);
        }
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.TANK;
    }

    @Override
    public final void onPreDraw(GL11 gl) {
        if (!isSelected()) {
            physicsBody.render(gl);
        }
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
        return physicsBody;
    }

    @Override
    public final Target getEngine() {
        return physicsBody;
    }

    @Override
    public final Vehicle getCrew() {
        return this;
    }

    @Override
    public final boolean isAlive() {
        // Returns destroyed, the first constructor argument, unchanged.
        return destroyed;
    }

    @Override
    public final Bounds getArea() {
        return hullBox;
    }

    @Override
    public final float getMinRange() {
        // Reports the physics body's current health.
        return physicsBody.getHealth();
    }

    @Override
    public final float getMaxRange() {
        return 0;
    }

    @Override
    public final boolean canAim() {
        return true;
    }

    @Override
    public final boolean isHidden() {
        return true;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean isEngaged() {
        return lightsOn;
    }

    @Override
    public final float getTurretYaw() {
        // These three getters return motion speed, heading and turret heading respectively.
        return motion.getSpeed();
    }

    @Override
    public final float getTurretPitch() {
        return motion.getHeading();
    }

    @Override
    public final float getGunPitch() {
        return motion.getTurretHeading();
    }

    @Override
    public final Vec3 getMount() {
        return position;
    }

    @Override
    public final Direction getRotation() {
        return groundNormal;
    }
}
