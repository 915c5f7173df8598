/*
 * Implements a walking gun platform. moveTo integrates its commanded heading, turret and hull
 * headings, eased drive speeds and animation each frame, then rebuilds the matrices that rendering
 * and the registered weapon effects read. steer sets a turn rate and strafe sets forward and
 * sideways target speeds, which moveTo approaches in fixed steps per unit of elapsed time. The
 * hull follows the heading and switches into a strafing mode when the turret drifts more than 60
 * degrees from it. A move is applied only after a ground probe and a world clearance check. The
 * gatling, four launcher effects and an EMP effect are registered at construction and switched by
 * setEngaged, setVisible and setDriving; setFlag stops them all.
 */
package app.units;

import javax.microedition.khronos.opengles.GL11;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.SoundManager;
import app.camera.EmpEffect;
import app.camera.GatlingEffect;
import app.camera.MissileLauncher;
import app.camera.Triggerable;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.Animation;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.Model;
import app.graphics.ModelCache;
import app.graphics.Skeleton;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;

public final class PunisherUnit extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
    private Vec3 position = new Vec3();
    /**
     * Candidate position for this frame; it is copied into position only if the ground and
     * clearance checks pass.
     */
    private Vec3 nextPosition = new Vec3();
    private Direction localOffset = new Direction();
    private Matrix4 bodyMatrix = new Matrix4();
    private Matrix4 barrelMatrix = new Matrix4();
    private Matrix4 hullMatrix = new Matrix4();
    private Matrix4 torsoMatrix = new Matrix4();
    private Matrix4 inverseMatrix = new Matrix4();
    /**
     * Set by steer; each frame, heading advances by 0.3 times this per unit of elapsed time.
     */
    private float turnRate = 0.0F;
    /**
     * Commanded facing in degrees, wrapped to [-180, 180]; the turret and hull headings chase it
     * at different rates.
     */
    private float heading = 0.0F;
    private float turretHeading = 0.0F;
    private float hullHeading = 0.0F;
    /**
     * Forward target speed from strafe; spinSpeed is the eased current value that drives movement,
     * engine sound and walk animation.
     */
    private float trackSpeed = 0.0F;
    private float spinSpeed = 0.0F;
    /**
     * Sideways target speed from strafe and its eased current value, using the same scheme as
     * forward speed.
     */
    private float targetBob = 0.0F;
    private float bobAmount = 0.0F;
    /**
     * Latest ground probe result; a negative value blocks movement for that frame.
     */
    private float groundHeight = 0.0F;
    private Matrix4 turretMatrix = new Matrix4();
    private Direction offsetVector = new Direction();
    /**
     * Used as a translation, applied to the gatling matrix after the launcher matrices have been
     * derived from it.
     */
    private Vec3 tintColor = new Vec3(-0.46F, 0.299F, 0.442F);
    /**
     * Turned on when the turret and hull are more than 60 degrees apart, and off only once they
     * are back within 15 degrees, so the mode does not flip back and forth in between.
     */
    private boolean strafing = false;
    private Matrix4 gatlingRotation = new Matrix4();
    private Matrix4 gatlingMatrix = new Matrix4();
    private boolean aimed = false;
    private Matrix4 sensorMatrix = new Matrix4();
    /**
     * Returned by getBody.
     */
    private Vec3 lightColor = new Vec3(1.0F, 1.0F, 0.2F);
    /**
     * Margin by which forward speed must exceed sideways speed to use the walk animation: 0 while
     * walking, and 0.0005 after switching to sidestep, so the choice does not flicker when the two
     * speeds are close.
     */
    private float strafeThreshold = 0.0F;
    /**
     * One offset per launcher, matching the four entries in sensors; each is applied last to its
     * launcher matrix.
     */
    private Vec3[] barrelOffsets = new Vec3[]{new Vec3(0.2F, 0.4F, 0.0F), new Vec3(-0.2F, 0.4F, 0.0F), new Vec3(0.3F, 0.4F, 0.0F), new Vec3(-0.3F, 0.4F, 0.0F)};
    private Triggerable[] sensors = new Triggerable[4];
    private Matrix4[] sensorMatrices = new Matrix4[4];
    /**
     * Wrapped past 100000 so it stays small; only its parity is used, to probe the ground every
     * other frame.
     */
    private int frameCounter = 0;
    private boolean playerControlled;
    private Animation idleAnim;
    private Animation walkAnim;
    private Animation deadAnim;
    private Animation strafeAnim;
    private Skeleton model;
    private WorldRenderer world;
    private Model renderer;
    /**
     * Base walk-animation speed, rescaled each frame by current speed relative to 0.0014.
     */
    private float walkStride;
    private Texture lightsModel;
    private Texture lightsParticles;
    private MeshShape bounds;
    private UnitStatus unitBody;
    private Sphere collider;
    private EffectManager soundManager;
    private Matrix4 gatlingMatrixCache;
    private Triggerable aimController;
    private Sphere frontCollider;
    private Sphere rearCollider;
    private EmpEffect turretController;
    private MeshBuffer lightMesh;
    private MeshBuffer emitMesh;
    private AttenuatedSound engineSound;

    public PunisherUnit(boolean playerControlled, boolean requestAudio) {
        this.playerControlled = playerControlled;
        idleAnim = new Animation();
        walkAnim = new Animation();
        deadAnim = new Animation();
        strafeAnim = new Animation();
        model = new Skeleton();
        model.load("objects/units/punisher/punisher");
        world = WorldRenderer.getInstance();
        // In shadowed worlds the model is built with false, and lightsModel, lightsParticles,
        // lightMesh and emitMesh are loaded; outside that case those four stay null.
        if (world.isShadowed()) {
            renderer = new Model(model, false);
        } else {
            renderer = new Model(model, true);
        }

        renderer.load("objects/units/punisher/punisher");
        idleAnim.load("objects/units/punisher/punisher_idle");
        walkAnim.load("objects/units/punisher/punisher_walk");
        deadAnim.load("objects/units/punisher/punisher_destroyed");
        strafeAnim.load("objects/units/punisher/punisher_straferight");
        walkStride = walkAnim.getSpeed();
        // The torso bone is given gatlingRotation, which moveTo rewrites each frame with the
        // turret-minus-hull angle.
        model.findBone("torso").setOffset(gatlingRotation);
        idleAnim.setLooping(true);
        walkAnim.setLooping(true);
        deadAnim.setLooping(false);
        strafeAnim.setLooping(true);
        model.setAnimation(idleAnim);
        if (world.isShadowed()) {
            lightsModel = ModelCache.getInstance().load("objects/units/punisher/punisher_lights");
            lightsParticles = ModelCache.getInstance().load("particles/lights");
        }

        bounds = new MeshShape("objects/units/punisher/bv", torsoMatrix, inverseMatrix);
        collider = new Sphere(bounds.getCenter().getX(), bounds.getCenter().getY(), bounds.getCenter().getZ(), position.getY() + 1.5F * bounds.getRadius());
        unitBody = new UnitStatus(this, bounds, position, true, 0.9F, 1.7F, 0.0F, 0.5F + bounds.getRadius());
        soundManager = EffectManager.getInstance();
        // A bone world matrix kept from setup; after each model update, moveTo multiplies it by
        // bodyMatrix to place the gatling.
        gatlingMatrixCache = model.findBone("gatling").getWorldMatrix();
        aimController = new GatlingEffect(unitBody, gatlingMatrix, 1.0F, 7.0F);
        WorldRenderer.getInstance().registerParts(aimController);
        // sensorMatrix holds only this quarter scale; moveTo combines it with inverseMatrix into
        // barrelMatrix.
        sensorMatrix.scale(0.25F, 0.25F, 0.25F);
        frontCollider = new Sphere("objects/units/punisher/punisher_colliderf");
        rearCollider = new Sphere("objects/units/punisher/punisher_colliderb");

        for (int index = 0; index < sensors.length; ++index) {
            sensorMatrices[index] = new Matrix4();
            // Each launcher gets its own matrix; the third argument grows by 300 per index (0,
            // 300, 600, 900), while the fourth is 1000 for all of them.
            sensors[index] = new MissileLauncher(unitBody, sensorMatrices[index], index * 300.0F, 1000.0F);
            WorldRenderer.getInstance().registerParts(sensors[index]);
        }

        turretController = new EmpEffect(unitBody, bodyMatrix);
        WorldRenderer.getInstance().registerParts(turretController);
        if (WorldRenderer.getInstance().isShadowed()) {
            lightMesh = BufferPool.getInstance().getMesh("objects/units/punisher/punisher_light");
            emitMesh = BufferPool.getInstance().getMesh("objects/units/punisher/punisher_emit");
        }

        // Without requestAudio, engineSound stays null, and moveTo and setFlag both skip it.
        if (requestAudio) {
            engineSound = SoundManager.getInstance().createAttenuatedSound("audio/punisher", 3700.0F);
        }

    }

    @Override
    public final void onStart() {
        soundManager.drawImpactPulse(unitBody.getPosition(), unitBody.getAngle());
    }

    @Override
    public final Vec3 getBody() {
        return lightColor;
    }

    @Override
    public final void setSpeed(float baseSpeed) {
        // All three headings are set to the same value, so the turret and hull start aligned with
        // no pending turn.
        heading = baseSpeed;
        turretHeading = baseSpeed;
        hullHeading = baseSpeed;
    }

    @Override
    public final void steer(float turnAmount, float elapsed) {
        turnRate = turnAmount;
    }

    @Override
    public final void moveTo(float elapsed, Vec3 center) {
        // Skips negative elapsed time and any unit more than 14 units from the center (196 is 14
        // squared), so distant units neither move, animate nor update their bars.
        if (!(elapsed < 0.0F) && !(center.distanceSquaredTo(position) > 196.0F)) {
            unitBody.adjustBars(elapsed);
            float bankRate;
            // The not-selected branch integrates motion; once the unit is selected, only the
            // destroyed animation runs.
            if (!isSelected()) {
                // ease the current speeds toward their targets, snapping sooner when stopping
                if (trackSpeed == 0.0F) {
                    if (trackSpeed > spinSpeed) {
                        spinSpeed += 4.0E-6F * elapsed;
                    } else {
                        spinSpeed -= 4.0E-6F * elapsed;
                    }

                    // With elapsed 16 the step is 6.4e-5, and when stopping, any gap under 2.56e-4
                    // snaps straight to zero; the moving branch below uses a tolerance ten times
                    // smaller, 2.56e-5.
                    if (Math.abs(spinSpeed - trackSpeed) < 1.6E-5F * elapsed) {
                        spinSpeed = trackSpeed;
                    }
                } else {
                    if (trackSpeed > spinSpeed) {
                        spinSpeed += 4.0E-6F * elapsed;
                    } else {
                        spinSpeed -= 4.0E-6F * elapsed;
                    }

                    if (Math.abs(spinSpeed - trackSpeed) < 1.6E-6F * elapsed) {
                        spinSpeed = trackSpeed;
                    }
                }

                // Sideways speed uses the same steps and tolerances as forward speed.
                if (targetBob == 0.0F) {
                    if (targetBob > bobAmount) {
                        bobAmount += 4.0E-6F * elapsed;
                    } else {
                        bobAmount -= 4.0E-6F * elapsed;
                    }

                    if (Math.abs(bobAmount - targetBob) < 1.6E-5F * elapsed) {
                        bobAmount = targetBob;
                    }
                } else {
                    if (targetBob > bobAmount) {
                        bobAmount += 4.0E-6F * elapsed;
                    } else {
                        bobAmount -= 4.0E-6F * elapsed;
                    }

                    if (Math.abs(bobAmount - targetBob) < 1.6E-6F * elapsed) {
                        bobAmount = targetBob;
                    }
                }

                // A turn rate of 1 with elapsed 16 adds 4.8 degrees; the loops then wrap the
                // result into [-180, 180].
                heading += 0.3F * turnRate * elapsed;

                while (heading < -180.0F) {
                    heading += 360.0F;
                }

                while (heading > 180.0F) {
                    heading -= 360.0F;
                }

                // The error is wrapped to the short way round, clamped to ±60, and applied at
                // 0.004 per unit of elapsed time; a 90-degree error clamps to 60, and elapsed 16
                // then turns the turret 3.84 degrees.
                float turretError = heading - turretHeading;

                for (; turretError < -180.0F; turretError += 360.0F) {
                }

                while (turretError > 180.0F) {
                    turretError -= 360.0F;
                }

                if (turretError > 60.0F) {
                    turretError = 60.0F;
                } else if (turretError < -60.0F) {
                    turretError = -60.0F;
                }

                turretHeading += turretError * elapsed * 0.004F;

                while (turretHeading < -180.0F) {
                    turretHeading += 360.0F;
                }

                while (turretHeading > 180.0F) {
                    turretHeading -= 360.0F;
                }

                // Wrapped and clamped like the turret error, but applied below through turnRadius,
                // which depends on the movement mode.
                float hullError = heading - hullHeading;

                for (; hullError < -180.0F; hullError += 360.0F) {
                }

                while (hullError > 180.0F) {
                    hullError -= 360.0F;
                }

                if (hullError > 60.0F) {
                    hullError = 60.0F;
                } else if (hullError < -60.0F) {
                    hullError = -60.0F;
                }

                // This turret-to-hull angle decides strafing through the 60 and 15 degree
                // thresholds.
                float strafeError = turretHeading - hullHeading;

                for (; strafeError < -180.0F; strafeError += 360.0F) {
                }

                while (strafeError > 180.0F) {
                    strafeError -= 360.0F;
                }

                float trackMagnitude = Math.abs(spinSpeed);
                bankRate = Math.abs(bobAmount);
                float maxTrack = trackMagnitude + bankRate;
                // Each gives ±1 for a nonzero speed and NaN for a zero speed (0/0).
                float spinSign = spinSpeed / trackMagnitude;
                float bobSign = bobAmount / bankRate;
                if (!(strafeError > 60.0F) && !(strafeError < -60.0F)) {
                    if (strafeError > -15.0F && strafeError < 15.0F) {
                        strafing = false;
                    }
                } else {
                    strafing = true;
                }

                float turnRadius;
                // When walking forward faster than sideways (plus strafeThreshold), the hull turn
                // is proportional to forward speed; otherwise it uses a fixed 0.002, or -0.004
                // when moving backward.
                if (!strafing && !(trackMagnitude - strafeThreshold <= bankRate)) {
                    turnRadius = hullError * spinSpeed;
                } else if (spinSpeed >= 0.0F) {
                    turnRadius = hullError * 0.002F;
                } else {
                    turnRadius = -hullError * 0.004F;
                }

                // A stationary unit that is not strafing keeps its hull heading. For negative
                // spinSpeed the subtraction combines with the sign inside turnRadius, so the
                // -0.004 case ends up adding hullError times 0.004 times elapsed.
                if (!(spinSpeed > 0.0F) && !strafing) {
                    if (spinSpeed < 0.0F) {
                        hullHeading -= turnRadius * elapsed;
                    }
                } else {
                    hullHeading += turnRadius * elapsed;
                }

                while (hullHeading < -180.0F) {
                    hullHeading += 360.0F;
                }

                while (hullHeading > 180.0F) {
                    hullHeading -= 360.0F;
                }

                // Hull-local displacement (sideways from bobAmount on X, forward from spinSpeed
                // along negative Z) is rotated by the hull heading into world space; Y is dropped,
                // so nextPosition sits at height 0.
                localOffset.set(bobAmount * elapsed, 0.0F, -spinSpeed * elapsed);
                turretMatrix.setIdentity();
                turretMatrix.rotate(hullHeading, 0.0F, 1.0F, 0.0F);
                turretMatrix.transformVector(offsetVector, localOffset);
                nextPosition.set(position.getX() + offsetVector.getX(), 0.0F, position.getZ() + offsetVector.getZ());
                ++frameCounter;
                if (frameCounter > 100000) {
                    frameCounter = 0;
                }

                // probe the ground every other frame with the collider on the side of travel
                if (!strafing && !(spinSpeed > 0.0F)) {
                    if (frameCounter % 2 == 0) {
                        rearCollider.transform(hullMatrix);
                        groundHeight = world.probeHeight(unitBody, rearCollider.getCenter2(), rearCollider.getRadius());
                    }
                } else if (frameCounter % 2 == 0) {
                    frontCollider.transform(hullMatrix);
                    groundHeight = world.probeHeight(unitBody, frontCollider.getCenter2(), frontCollider.getRadius());
                }

                // Engine sound changes only when isDirty is set; the second argument is 0.5 plus
                // 1000 times the speed, so spinSpeed 0.002 gives 2.5.
                if (isDirty() && engineSound != null) {
                    if (!(spinSpeed > 0.0F) && !(spinSpeed < 0.0F)) {
                        engineSound.stop();
                    } else {
                        engineSound.start(position, 0.5F + Math.abs(spinSpeed * 1000.0F), 1.0F);
                    }
                }

                offsetVector.normalize();
                // The normalised travel direction is checked with 0.8; if either check fails, the
                // unit stays put this frame but still turns and animates.
                if (groundHeight >= 0.0F && WorldRenderer.getInstance().checkClearance(this, nextPosition, offsetVector, 0.8F)) {
                    position.set(nextPosition);
                    collider.translate(position);
                }

                // The ground probe above used last frame's hullMatrix; from here on the matrices
                // reflect this frame's position and hull heading plus a fixed 180 degrees,
                // bodyMatrix is the quarter-scale draw transform, and inverseMatrix undoes
                // hullMatrix's rotation and translation.
                hullMatrix.setIdentity();
                hullMatrix.translateBy(position);
                hullMatrix.rotate(180.0F + hullHeading, 0.0F, 1.0F, 0.0F);
                torsoMatrix.copyFrom(hullMatrix);
                bodyMatrix.copyFrom(torsoMatrix);
                bodyMatrix.scale(0.25F, 0.25F, 0.25F);
                inverseMatrix.setIdentity();
                inverseMatrix.rotate(-180.0F - hullHeading, 0.0F, 1.0F, 0.0F);
                inverseMatrix.translate(-position.getX(), -position.getY(), -position.getZ());
                sensorMatrix.multiplyInto(barrelMatrix, inverseMatrix);
                gatlingRotation.setIdentity();
                // Turns the torso bone by the turret's angle relative to the hull.
                gatlingRotation.rotate(turretHeading - hullHeading, 0.0F, 1.0F, 0.0F);
                // Idle plays only when both speeds are zero and the unit is not strafing; strafing
                // walks at a fixed rate; otherwise speed decides between walk and sidestep. For
                // example, spinSpeed 0.0014 with no sideways speed plays walk at exactly
                // walkStride.
                if (trackMagnitude == 0.0F && bankRate == 0.0F) {
                    if (strafing) {
                        walkAnim.setSpeed(walkStride * 0.002F / 0.0014F);
                        model.setAnimationBlended(walkAnim);
                    } else {
                        model.setAnimationBlended(idleAnim);
                    }
                } else if (strafing) {
                    walkAnim.setSpeed(walkStride * 0.002F / 0.0014F);
                    model.setAnimationBlended(walkAnim);
                } else if (trackMagnitude - strafeThreshold > bankRate) {
                    walkAnim.setSpeed(walkStride * spinSign * maxTrack / 0.0014F);
                    model.setAnimationBlended(walkAnim);
                    strafeThreshold = 0.0F;
                } else {
                    // Sidestep rate is additionally divided by 0.7, matching the 0.7 factor in
                    // strafe's sideways target.
                    strafeAnim.setSpeed(walkStride * bobSign * maxTrack / 0.0014F / 0.7F);
                    model.setAnimationBlended(strafeAnim);
                    strafeThreshold = 5.0E-4F;
                }

                model.update(elapsed);
                gatlingMatrix.setIdentity();
                // Gatling transform is the body transform times the cached bone matrix, tilted 12
                // degrees and scaled by 4, which cancels bodyMatrix's 0.25.
                bodyMatrix.multiplyInto(gatlingMatrix, gatlingMatrixCache);
                gatlingMatrix.rotate(12.0F, 1.0F, 0.0F, 0.0F);
                gatlingMatrix.scale(4.0F, 4.0F, 4.0F);

                // Launchers are derived from the gatling matrix before tintColor's offset is
                // added; each is pushed back 0.24, tilted -15 degrees and moved to its own barrel
                // offset.
                for (int mslIndex = 0; mslIndex < sensors.length; ++mslIndex) {
                    sensorMatrices[mslIndex].copyFrom(gatlingMatrix);
                    sensorMatrices[mslIndex].translate(0.0F, 0.0F, -0.24F);
                    sensorMatrices[mslIndex].rotate(-15.0F, 1.0F, 0.0F, 0.0F);
                    sensorMatrices[mslIndex].translateBy(barrelOffsets[mslIndex]);
                }

                gatlingMatrix.translateBy(tintColor);
            } else {
                model.setAnimationBlended(deadAnim);
                model.update(elapsed);
                // The destroyed animation does not loop; once it stops playing, states are set
                // again on every later call.
                if (!deadAnim.isPlaying()) {
                    setStates(true, false, true, false, false);
                }
            }

        }
    }

    @Override
    public final void setTarget(Vec3 center) {
        // Places the unit directly, with no clearance check; only bodyMatrix is rebuilt, so the
        // other matrices keep their old values until the next moveTo.
        position.set(center);
        collider.translate(position);
        bodyMatrix.setIdentity();
        bodyMatrix.translateBy(position);
        bodyMatrix.rotate(180.0F + hullHeading, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 centerMat) {
        // Draws only in non-shadowed worlds; a selected unit is drawn with color scaled to 0.4 and
        // the global color is restored afterwards.
        if (!world.isShadowed()) {
            gl.glPushMatrix();
            bodyMatrix.multGL(gl);
            if (isSelected()) {
                GlColor.applyColorScaled(gl, 0.4F);
                renderer.draw(gl);
                GlColor.applyColor(gl);
            } else {
                renderer.draw(gl);
            }

            gl.glPopMatrix();
        }
    }

    @Override
    public final void setEngaged(boolean engaged) {
        // A selected unit forces the gatling off and leaves aimed unchanged; otherwise aimed
        // mirrors the request and is what isEngaged reports.
        if (isSelected()) {
            aimController.setFiring(false);
        } else {
            aimController.setFiring(engaged);
            aimed = engaged;
        }

    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final float getSpeed() {
        return 1.0F;
    }

    @Override
    public final void strafe(float distance, float elapsed) {
        // Sets target speeds, forward from the second argument and sideways from the first: input
        // 1 gives 0.002 forward and 0.00112 sideways (0.002 times 0.7 times 0.8).
        trackSpeed = elapsed * 0.002F;
        targetBob = distance * 0.002F * 0.7F * 0.8F;
    }

    @Override
    public final void onUnload(GL11 gl) {
        // Draws the light mesh on the torso transform only while the unit is not selected.
        if (!isSelected()) {
            gl.glPushMatrix();
            torsoMatrix.multGL(gl);
            lightMesh.draw(gl);
            gl.glPopMatrix();
        }
    }

    @Override
    public final void onUnloadScene(GL11 gl, Matrix4 centerMat) {
        gl.glPushMatrix();
        // Unlike onLoadScene, the parts are drawn under centerMat composed with bodyMatrix.
        centerMat.multGL(gl);
        bodyMatrix.multGL(gl);
        renderer.drawParts(gl);
        gl.glPopMatrix();
    }

    @Override
    public final void setVisible(boolean hidden) {
        // A selected unit forces all four launchers off; otherwise every launcher follows the
        // flag.
        if (isSelected()) {
            Triggerable[] launchers = sensors;
            int count = launchers.length;

            for (int index = 0; index < count; ++index) {
                Triggerable sensor = launchers[index];
                sensor.setFiring(false);
            }
        } else {
            Triggerable[] launchers = sensors;
            int count = launchers.length;

            for (int index = 0; index < count; ++index) {
                Triggerable sensor = launchers[index];
                sensor.setFiring(hidden);
            }
        }

    }

    @Override
    public final void onFinish() {
        soundManager.drawImpactPulse(unitBody.getPosition(), unitBody.getAngle());
    }

    @Override
    public final void fire() {
        setStates(true, true, false, true, true);
    }

    @Override
    public final void onDraw(GL11 gl) {
        gl.glPushMatrix();
        torsoMatrix.multGL(gl);
        emitMesh.draw(gl);
        gl.glPopMatrix();
        lightsModel.bind(gl);
        gl.glPushMatrix();
        bodyMatrix.multGL(gl);
        if (isSelected()) {
            GlColor.applyColorScaled(gl, 0.4F);
            renderer.drawParts(gl);
            GlColor.applyColor(gl);
        } else {
            renderer.drawParts(gl);
        }

        gl.glPopMatrix();
        // Leaves lightsParticles bound when it returns.
        lightsParticles.bind(gl);
    }

    @Override
    public final void setDriving(boolean celebrating) {
        turretController.setFiring(celebrating);
    }

    @Override
    public final UnitType getStats() {
        return UnitType.PUNISHER;
    }

    @Override
    public final void onUpdate(GL11 gl) {
        unitBody.renderArmor(gl);
    }

    @Override
    public final void setFlag(boolean enabled) {
        // Acts only while not selected: it clears every target and eased speed and the turn rate,
        // stops the engine sound and all weapon effects, and plays an explosion at the current
        // position.
        if (!isSelected()) {
            setStates(true, true, true, false, false);
            if (engineSound != null) {
                engineSound.stop();
            }

            trackSpeed = 0.0F;
            spinSpeed = 0.0F;
            targetBob = 0.0F;
            bobAmount = 0.0F;
            turnRate = 0.0F;
            aimController.setFiring(false);
            Triggerable[] launchers = sensors;
            int count = launchers.length;

            for (int index = 0; index < count; ++index) {
                Triggerable sensor = launchers[index];
                sensor.setFiring(false);
            }

            turretController.setFiring(false);
            soundManager.drawExplosion(position, true);
        }
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.PUNISHER;
    }

    @Override
    public final void onPreDraw(GL11 gl) {
        unitBody.render(gl);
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
        // The gun and engine roles are both served by the unit's status object.
        return unitBody;
    }

    @Override
    public final Target getEngine() {
        return unitBody;
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final Vehicle getCrew() {
        return this;
    }

    @Override
    public final boolean isAlive() {
        // Reports the constructor's playerControlled flag.
        return playerControlled;
    }

    @Override
    public final Bounds getArea() {
        return collider;
    }

    @Override
    public final float getMinRange() {
        // Both range getters report the status object's values, health here and armor in
        // getMaxRange.
        return unitBody.getHealth();
    }

    @Override
    public final float getMaxRange() {
        return unitBody.getArmor();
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
        return true;
    }

    @Override
    public final boolean isEngaged() {
        return aimed;
    }

    @Override
    public final float getTurretYaw() {
        // Yaw reports the current forward speed; the two pitch getters report the commanded
        // heading and the turret heading.
        return spinSpeed;
    }

    @Override
    public final float getTurretPitch() {
        return heading;
    }

    @Override
    public final float getGunPitch() {
        return turretHeading;
    }

    @Override
    public final Vec3 getMount() {
        return position;
    }

    @Override
    public final Direction getRotation() {
        return localOffset;
    }
}
