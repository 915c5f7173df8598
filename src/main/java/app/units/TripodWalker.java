/*
 * Moves and draws a three-legged walker unit. Each moveTo call ramps forward and sideways speed
 * toward the targets set by strafe and turns a steering heading from steer input. An aim heading
 * and a body heading both chase that steering heading, leg spheres probe the ground, and the step
 * is kept only if the probes and a clearance check pass. The body matrix then places the skeleton,
 * whose head bone is turned by headRotation, and the head's world matrix is written into
 * headTransform, which the beam and ray controllers share. The render callbacks draw the model or
 * its parts through bodyMatrix, dimmed while isSelected() is true.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.SoundManager;
import app.camera.RayEffect;
import app.camera.Triggerable;
import app.camera.Beam;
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
import app.graphics.GlColor;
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
import javax.microedition.khronos.opengles.GL11;

public final class TripodWalker extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
    private Vec3 position = new Vec3();
    /**
     * Step for the current frame in walker-local axes, with strafe on X and forward on negative Z.
     * moveTo leaves it normalized, and getRotation returns it.
     */
    private Direction stepOffset = new Direction();
    /**
     * Candidate position for this frame's step, with Y set to 0. It becomes position only when the
     * ground probes and checkClearance accept it.
     */
    private Vec3 colliderPosition = new Vec3();
    private Matrix4 bodyMatrix;
    /**
     * Inverse of bodyMatrix, rebuilt in moveTo as the opposite yaw followed by the negated
     * translation. legBounds is built from both matrices.
     */
    private Matrix4 legMatrix;
    /**
     * Position plus body yaw turned 180 degrees. The leg colliders are transformed by it before
     * probing, so the probes use the matrix left by the previous moveTo.
     */
    private Matrix4 turretMatrix;

    /**
     * Steering rate from steer; moveTo scales it by 0.3 degrees per time unit.
     */
    private float turnInput = 0.0F;

    /**
     * Steering heading in degrees, wrapped to -180..180. aimYaw and bodyYaw both chase it at their
     * own rates.
     */
    private float yaw = 0.0F;
    private float aimYaw = 0.0F;
    private float bodyYaw = 0.0F;
    private float headPitch = 0.0F;
    /**
     * Set by strafe; speed ramps toward it in moveTo by 4e-6 per time unit, and the same holds for
     * targetStrafe and strafeSpeed.
     */
    private float targetSpeed = 0.0F;
    private float speed = 0.0F;
    private float targetStrafe = 0.0F;
    private float strafeSpeed = 0.0F;
    /**
     * Result of the last ground probe. A negative value blocks movement, and the value stays in
     * force on frames where no probe runs.
     */
    private float hitDistance = 0.0F;

    private Matrix4 transformMatrix;
    private Direction localTransform;

    /**
     * Offset applied to headTransform in head-bone space after the 18 degree tilt.
     */
    private Vec3 headOffset = new Vec3(0.0F, 0.685F, -0.278F);

    /**
     * Hysteresis flag: it is set when aim and body headings differ by more than 70 degrees and
     * cleared only once they are within 15.
     */
    private boolean pivoting = false;

    /**
     * Installed as the head bone's offset in the constructor, so rewriting it in moveTo turns the
     * head when the skeleton updates.
     */
    private Matrix4 headRotation;
    /**
     * Head world matrix passed to both yawController and pitchController, so both follow the head.
     */
    private Matrix4 headTransform;

    private boolean engaged = false;
    /**
     * Margin by which forward speed must beat strafe speed before the walk animation replaces the
     * strafe animation. It is 5e-4 while strafing and 0 otherwise.
     */
    private float stepSlip = 0.0F;
    private Vec3 tintColor;

    /**
     * Counts moveTo calls and wraps to 0 past 100000; its parity gates the ground probes.
     */
    private int frameCounter = 0;
    private boolean shadowEnabled;
    private boolean collisionEnabled;

    private WorldRenderer renderContext;
    private Texture lightsModel;
    private Texture particleLights;
    private Animation idleAnim;
    private Animation walkAnim;
    private Animation strafeAnim;
    private Animation destroyedAnim;
    private Skeleton tripodModel;
    private Model tripodRenderer;

    /**
     * Base playback speed read from the walk animation at load; moveTo scales it to match actual
     * movement.
     */
    private float walkCycleLength;
    private MeshShape legBounds;
    private Sphere collisionShape;
    private UnitStatus walkerBehavior;
    private EffectManager cameraRig;
    private Matrix4 headBone;
    private Triggerable yawController;
    private Triggerable pitchController;
    private Sphere legCollider1;
    private Sphere legCollider2;
    private Sphere legCollider3;
    private Sphere legCollider4;

    private AttenuatedSound walkSound;

    public TripodWalker(boolean shadow, boolean collision, boolean withSound) {
        this.bodyMatrix = new Matrix4();
        this.legMatrix = new Matrix4();
        this.turretMatrix = new Matrix4();
        this.tintColor = new Vec3(0.2F, 1.0F, 0.2F);
        this.transformMatrix = new Matrix4();
        this.localTransform = new Direction();
        this.headRotation = new Matrix4();
        this.headTransform = new Matrix4();
        this.shadowEnabled = shadow;
        this.collisionEnabled = collision;
        this.renderContext = WorldRenderer.getInstance();
        // The light and particle textures are loaded only when the renderer reports shadowed mode.
        if (this.renderContext.isShadowed()) {
            this.lightsModel = ModelCache.getInstance().load("objects/units/tripod/tripod_lights");
            this.particleLights = ModelCache.getInstance().load("particles/lights");
        }

        this.idleAnim = new Animation();
        this.walkAnim = new Animation();
        this.strafeAnim = new Animation();
        this.destroyedAnim = new Animation();
        this.tripodModel = new Skeleton();
        // Both branches load the same skeleton; only the flag passed to Model differs by render
        // mode.
        if (this.renderContext.isShadowed()) {
            this.tripodModel.load("objects/units/tripod/tripod");
            this.tripodRenderer = new Model(this.tripodModel, false);
        } else {
            this.tripodModel.load("objects/units/tripod/tripod");
            this.tripodRenderer = new Model(this.tripodModel, true);
        }

        this.tripodRenderer.load("objects/units/tripod/tripod");
        this.idleAnim.load("objects/units/tripod/tripod_idle");
        this.walkAnim.load("objects/units/tripod/tripod_walk");
        this.strafeAnim.load("objects/units/tripod/tripod_straferight");
        this.destroyedAnim.load("objects/units/tripod/tripod_destroyed");
        // Read before moveTo ever overrides the walk animation's speed, so it keeps the authored
        // rate.
        this.walkCycleLength = this.walkAnim.getSpeed();
        this.tripodModel.findBone("head").setOffset(this.headRotation);
        this.idleAnim.setLooping(true);
        this.walkAnim.setLooping(true);
        this.strafeAnim.setLooping(true);
        this.destroyedAnim.setLooping(false);
        this.tripodModel.setAnimation(this.idleAnim);
        this.legBounds = new MeshShape(this.bodyMatrix, this.legMatrix, -0.3F, 0.3F, 3.0F, -0.7F, 0.7F);
        // Radius is the current Y (0 at construction) plus the leg bounds radius, centred on the
        // leg bounds centre.
        this.collisionShape = new Sphere(this.legBounds.getCenter().getX(), this.legBounds.getCenter().getY(), this.legBounds.getCenter().getZ(), this.position.getY() + this.legBounds.getRadius());
        this.walkerBehavior = new UnitStatus(this, this.legBounds, this.position, true, 1.0F, 2.2F, 0.0F, this.legBounds.getRadius());
        this.cameraRig = EffectManager.getInstance();
        // Fetched once; moveTo reads it after each skeleton update to place the head.
        this.headBone = this.tripodModel.findBone("head").getWorldMatrix();
        this.yawController = new Beam(this.walkerBehavior, this.headTransform, 1.0F, 7.0F);
        this.pitchController = new RayEffect(this.headTransform);
        // Both head-mounted controllers are registered with the renderer so it can draw them.
        this.renderContext.registerParts(this.yawController);
        this.renderContext.registerParts(this.pitchController);
        this.legCollider1 = new Sphere("objects/units/tripod/tripod_collider1");
        this.legCollider2 = new Sphere("objects/units/tripod/tripod_collider2");
        this.legCollider3 = new Sphere("objects/units/tripod/tripod_collider3");
        this.legCollider4 = new Sphere("objects/units/tripod/tripod_collider4");
        // Without sound walkSound stays null, and every later use checks for that.
        if (withSound) {
            this.walkSound = SoundManager.getInstance().createAttenuatedSound("audio/walker", 3100.0F);
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final Vec3 getBody() {
        return this.tintColor;
    }

    /**
     * Snaps steering, aim and body headings to the same angle, so no turn or pivot is pending
     * afterwards.
     */
    @Override
    public final void setSpeed(float angle) {
        this.aimYaw = angle;
        this.yaw = this.aimYaw;
        this.bodyYaw = this.yaw;
    }

    @Override
    public final void steer(float dx, float dy) {
        this.turnInput = dx;
        // Simplifies to 15 * dy: dy = 3 gives 45 degrees, dy = 0 gives 0, and dy = -3 gives -45.
        this.headPitch = (dy / 3.0F - 1.0F) * 45.0F + 45.0F;
    }

    @Override
    public final void moveTo(float deltaTime, Vec3 targetPosition) {
        // Negative deltas skip the whole update; a zero delta still rebuilds matrices and
        // animation without moving.
        if (!(deltaTime < 0.0F)) {
            // 196 is 14 squared, so with collision enabled the walker freezes while the target
            // point is more than 14 units away.
            if (this.collisionEnabled && targetPosition.distanceSquaredTo(this.position) > 196.0F) {
                return;
            }

            this.walkerBehavior.adjustBars(deltaTime);
            // While isSelected() is true only health bars and the destroyed animation advance, and
            // all movement and steering are skipped.
            if (this.isSelected()) {
                this.tripodModel.setAnimationBlended(this.destroyedAnim);
                this.tripodModel.update(deltaTime);
                return;
            }

            // Speed moves 4e-6 * deltaTime per call toward the target. When the target is zero it
            // snaps within four steps: with deltaTime 16 the step is 6.4e-5 and the snap window is
            // 2.56e-4.
            if (this.targetSpeed == 0.0F) {
                if (this.targetSpeed > this.speed) {
                    this.speed += 4.0E-6F * deltaTime;
                } else {
                    this.speed -= 4.0E-6F * deltaTime;
                }

                if (Math.abs(this.speed - this.targetSpeed) < 1.6E-5F * deltaTime) {
                    this.speed = this.targetSpeed;
                }
            } else {
                if (this.targetSpeed > this.speed) {
                    this.speed += 4.0E-6F * deltaTime;
                } else {
                    this.speed -= 4.0E-6F * deltaTime;
                }

                // For a non-zero target the window is 1.6e-6 * deltaTime, smaller than one step,
                // so speed settles only when a step lands inside it.
                if (Math.abs(this.speed - this.targetSpeed) < 1.6E-6F * deltaTime) {
                    this.speed = this.targetSpeed;
                }
            }

            // Strafe speed follows the same ramp and snap rules as forward speed.
            if (this.targetStrafe == 0.0F) {
                if (this.targetStrafe > this.strafeSpeed) {
                    this.strafeSpeed += 4.0E-6F * deltaTime;
                } else {
                    this.strafeSpeed -= 4.0E-6F * deltaTime;
                }

                if (Math.abs(this.strafeSpeed - this.targetStrafe) < 1.6E-5F * deltaTime) {
                    this.strafeSpeed = this.targetStrafe;
                }
            } else {
                if (this.targetStrafe > this.strafeSpeed) {
                    this.strafeSpeed += 4.0E-6F * deltaTime;
                } else {
                    this.strafeSpeed -= 4.0E-6F * deltaTime;
                }

                if (Math.abs(this.strafeSpeed - this.targetStrafe) < 1.6E-6F * deltaTime) {
                    this.strafeSpeed = this.targetStrafe;
                }
            }

            // With turnInput 1 and deltaTime 16, yaw advances 4.8 degrees before wrapping.
            this.yaw += this.turnInput * 0.3F * deltaTime;
            while (this.yaw < -180.0F) {
                this.yaw += 360.0F;
            }

            while (this.yaw > 180.0F) {
                this.yaw -= 360.0F;
            }

            // Shortest signed gap to the steering heading, clamped to 60 degrees. A 90 degree gap
            // becomes 60, and with deltaTime 16 aimYaw moves 60 * 16 * 0.004 = 3.84 degrees.
            float aimTurn = this.yaw - this.aimYaw;
            while (aimTurn < -180.0F) {
                aimTurn += 360.0F;
            }

            while (aimTurn > 180.0F) {
                aimTurn -= 360.0F;
            }

            if (aimTurn > 60.0F) {
                aimTurn = 60.0F;
            } else if (aimTurn < -60.0F) {
                aimTurn = -60.0F;
            }

            this.aimYaw += aimTurn * deltaTime * 0.004F;

            while (this.aimYaw < -180.0F) {
                this.aimYaw += 360.0F;
            }

            while (this.aimYaw > 180.0F) {
                this.aimYaw -= 360.0F;
            }

            // Shortest signed gap from body to steering heading, clamped to 60 degrees, which
            // drives the body turn below.
            float bodyTurn = this.yaw - this.bodyYaw;
            while (bodyTurn < -180.0F) {
                bodyTurn += 360.0F;
            }

            while (bodyTurn > 180.0F) {
                bodyTurn -= 360.0F;
            }

            if (bodyTurn > 60.0F) {
                bodyTurn = 60.0F;
            } else if (bodyTurn < -60.0F) {
                bodyTurn = -60.0F;
            }

            // Gap between aim and body heading. It decides pivoting: a gap of 80 starts a pivot,
            // which lasts until the gap falls under 15.
            float headTurn = this.aimYaw - this.bodyYaw;
            while (headTurn < -180.0F) {
                headTurn += 360.0F;
            }

            while (headTurn > 180.0F) {
                headTurn -= 360.0F;
            }

            if (headTurn > 70.0F || headTurn < -70.0F) {
                this.pivoting = true;
            } else if (headTurn > -15.0F && headTurn < 15.0F) {
                this.pivoting = false;
            }

            // With the sign flip applied below, the body always turns toward the steering heading.
            // While pivoting it turns at a fixed rate, twice as fast in reverse; otherwise the
            // rate scales with speed, so a standing walker that is not pivoting does not turn.
            float turnRate;
            if (this.pivoting) {
                if (this.speed >= 0.0F) {
                    turnRate = bodyTurn * 0.002F;
                } else {
                    turnRate = -bodyTurn * 0.004F;
                }
            } else {
                // With speed 0.002, bodyTurn 30 and deltaTime 16, the body turns 0.96 degrees.
                turnRate = bodyTurn * this.speed;
            }

            if (this.speed >= 0.0F) {
                this.bodyYaw += turnRate * deltaTime;
            } else {
                this.bodyYaw -= turnRate * deltaTime;
            }

            while (this.bodyYaw < -180.0F) {
                this.bodyYaw += 360.0F;
            }

            while (this.bodyYaw > 180.0F) {
                this.bodyYaw -= 360.0F;
            }

            // Rotated by the body yaw into world XZ to form the candidate position.
            this.stepOffset.set(this.strafeSpeed * deltaTime, 0.0F, -this.speed * deltaTime);
            this.transformMatrix.setIdentity();
            this.transformMatrix.rotate(this.bodyYaw, 0.0F, 1.0F, 0.0F);
            this.transformMatrix.transformVector(this.localTransform, this.stepOffset);
            this.colliderPosition.set(this.position.getX() + this.localTransform.getX(), 0.0F, this.position.getZ() + this.localTransform.getZ());
            ++this.frameCounter;
            if (this.frameCounter > 100000) {
                this.frameCounter = 0;
            }

            // Probe ground contact with the leg colliders every other frame
            if (this.pivoting) {
                // A pivot probes all four colliders. Each probe runs only while the previous one
                // returned a non-negative distance, so the first negative result stops the chain
                // and blocks the step.
                if (this.frameCounter % 2 == 0) {
                    this.legCollider1.transform(this.turretMatrix);
                    this.legCollider2.transform(this.turretMatrix);
                    this.legCollider3.transform(this.turretMatrix);
                    this.legCollider4.transform(this.turretMatrix);
                    this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider1.getCenter2(), this.legCollider1.getRadius());
                    if (this.hitDistance >= 0.0F) {
                        this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider2.getCenter2(), this.legCollider2.getRadius());
                    }

                    if (this.hitDistance >= 0.0F) {
                        this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider3.getCenter2(), this.legCollider3.getRadius());
                    }

                    if (this.hitDistance >= 0.0F) {
                        this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider4.getCenter2(), this.legCollider4.getRadius());
                    }
                }
            } else if (this.speed > 0.0F) {
                if (this.frameCounter % 2 == 0) {
                    this.legCollider1.transform(this.turretMatrix);
                    this.legCollider2.transform(this.turretMatrix);
                    this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider1.getCenter2(), this.legCollider1.getRadius());
                    if (this.hitDistance >= 0.0F) {
                        this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider2.getCenter2(), this.legCollider2.getRadius());
                    }
                }
            } else if (this.speed < 0.0F && this.frameCounter % 2 == 0) {
                this.legCollider3.transform(this.turretMatrix);
                this.legCollider4.transform(this.turretMatrix);
                this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider3.getCenter2(), this.legCollider3.getRadius());
                if (this.hitDistance >= 0.0F) {
                    this.hitDistance = this.renderContext.probeHeight(this.walkerBehavior, this.legCollider4.getCenter2(), this.legCollider4.getRadius());
                }
            }

            if (this.isDirty() && this.walkSound != null) {
                // The second argument grows with speed: 0.002 gives 0.5 + 2 = 2.5. Strafing alone
                // counts as standing and stops the sound.
                if (this.speed > 0.0F || this.speed < 0.0F) {
                    this.walkSound.start(this.position, 0.5F + Math.abs(this.speed * 1000.0F), 1.0F);
                } else {
                    this.walkSound.stop();
                }
            }

            // Rebuilt and normalized so the clearance check gets a unit direction; the
            // unnormalized offset was used only for colliderPosition.
            this.stepOffset.set(this.strafeSpeed * deltaTime, 0.0F, -this.speed * deltaTime);
            this.stepOffset.normalize();
            this.localTransform.normalize();
            // The step is committed only if the probes did not fail and there is 0.9 of clearance
            // along the movement direction.
            if (this.hitDistance >= 0.0F && WorldRenderer.getInstance().checkClearance(this, this.colliderPosition, this.localTransform, 0.9F)) {
                this.position.set(this.colliderPosition);
                this.collisionShape.translate(this.position);
            }

            // Rebuilt from the committed position; bodyMatrix copies it, and legMatrix is its
            // inverse.
            this.turretMatrix.setIdentity();
            this.turretMatrix.translateBy(this.position);
            this.turretMatrix.rotate(this.bodyYaw + 180.0F, 0.0F, 1.0F, 0.0F);
            this.bodyMatrix.copyFrom(this.turretMatrix);
            this.legMatrix.setIdentity();
            this.legMatrix.rotate(-180.0F - this.bodyYaw, 0.0F, 1.0F, 0.0F);
            this.legMatrix.translate(-this.position.getX(), -this.position.getY(), -this.position.getZ());
            // Head yaw relative to the body about Z, then pitch about -X; the skeleton update
            // applies this to the head bone.
            this.headRotation.setIdentity();
            this.headRotation.rotate(this.aimYaw - this.bodyYaw, 0.0F, 0.0F, 1.0F);
            this.headRotation.rotate(this.headPitch, -1.0F, 0.0F, 0.0F);
            float absSpeed = Math.abs(this.speed);
            float absStrafe = Math.abs(this.strafeSpeed);
            float totalSpeed = absSpeed + absStrafe;
            // Sign of speed as ±1, and 0/0 when speed is zero. It is read only in the walk branch,
            // where absSpeed is non-zero.
            float walkDirection = this.speed / absSpeed;
            float strafeDirection = this.strafeSpeed / absStrafe;
            // Standing still plays idle unless pivoting. A pivot plays the walk animation at a
            // fixed rate of walkCycleLength * 0.002 / 7e-4 (about 2.86 times base), the same rate
            // as full forward speed.
            if (absSpeed == 0.0F && absStrafe == 0.0F) {
                if (this.pivoting) {
                    this.walkAnim.setSpeed(this.walkCycleLength * 0.002F / 7.0E-4F);
                    this.tripodModel.setAnimationBlended(this.walkAnim);
                } else {
                    this.tripodModel.setAnimationBlended(this.idleAnim);
                }
            } else if (this.pivoting) {
                this.walkAnim.setSpeed(this.walkCycleLength * 0.002F / 7.0E-4F);
                this.tripodModel.setAnimationBlended(this.walkAnim);
            } else if (absStrafe == 0.0F || absSpeed - this.stepSlip > absStrafe) {
                // Negative speed gives a negative rate and plays the walk backwards; totalSpeed
                // 0.002 gives about 2.86 times base.
                this.walkAnim.setSpeed(this.walkCycleLength * walkDirection * totalSpeed / 7.0E-4F);
                this.tripodModel.setAnimationBlended(this.walkAnim);
                this.stepSlip = 0.0F;
            } else {
                // The extra / 0.7 offsets the 0.7 strafe scale: full strafe of 0.0014 gives 0.0014
                // / 7e-4 / 0.7 = about 2.86 times base, matching full walk.
                this.strafeAnim.setSpeed(this.walkCycleLength * strafeDirection * totalSpeed / 7.0E-4F / 0.7F);
                this.tripodModel.setAnimationBlended(this.strafeAnim);
                this.stepSlip = 5.0E-4F;
            }

            this.tripodModel.update(deltaTime);
            // Built after tripodModel.update from bodyMatrix and headBone, then tilted 18 degrees
            // about X and moved by headOffset.
            this.headTransform.setIdentity();
            this.bodyMatrix.multiplyInto(this.headTransform, this.headBone);
            this.headTransform.rotate(18.0F, 1.0F, 0.0F, 0.0F);
            this.headTransform.translateBy(this.headOffset);
        }
    }

    @Override
    public final void setTarget(Vec3 targetPosition) {
        this.position.set(targetPosition);
        this.collisionShape.translate(targetPosition);
        this.bodyMatrix.setIdentity();
        this.bodyMatrix.translateBy(this.position);
        this.bodyMatrix.rotate(180.0F + this.bodyYaw, 0.0F, 1.0F, 0.0F);
        this.moveTo(0.0F, targetPosition);
    }

    @Override
    public final void onLoad(GL11 gl11) {
    }

    @Override
    public final void onLoadScene(GL11 gl11, Matrix4 matrix4) {
        if (!this.renderContext.isShadowed()) {
            if (this.isSelected()) {
                GlColor.applyColorScaled(gl11, 0.4F);
                gl11.glPushMatrix();
                this.bodyMatrix.multGL(gl11);
                this.tripodRenderer.draw(gl11);
                gl11.glPopMatrix();
                GlColor.applyColor(gl11);
            } else {
                gl11.glPushMatrix();
                this.bodyMatrix.multGL(gl11);
                this.tripodRenderer.draw(gl11);
                gl11.glPopMatrix();
            }

        }
    }

    @Override
    public final void setEngaged(boolean firing) {
        if (this.isSelected()) {
            this.yawController.setFiring(false);
        } else {
            this.yawController.setFiring(firing);
            this.engaged = firing;
        }
    }

    @Override
    public final void onTick2() {
    }

    @Override
    public final float getSpeed() {
        return 0.75F;
    }

    @Override
    public final void strafe(float dx, float dy) {
        this.targetSpeed = dy * 0.002F;
        this.targetStrafe = dx * 0.002F * 0.7F;
    }

    @Override
    public final void onUnloadScene(GL11 gl11, Matrix4 matrix4) {
        gl11.glPushMatrix();
        matrix4.multGL(gl11);
        this.bodyMatrix.multGL(gl11);
        this.tripodRenderer.drawParts(gl11);
        gl11.glPopMatrix();
    }

    @Override
    public final void setVisible(boolean firing) {
        if (this.isSelected()) {
            this.pitchController.setFiring(false);
        } else {
            this.pitchController.setFiring(firing);
        }
    }

    @Override
    public final void onFinish() {
        this.cameraRig.drawImpactPulse(this.walkerBehavior.getPosition(), this.walkerBehavior.getAngle());
    }

    @Override
    public final void fire() {
        this.walkerBehavior.resetHealth();
        this.setStates(true, true, false, true, true);
    }

    @Override
    public final void onDraw(GL11 gl11) {
        this.lightsModel.bind(gl11);
        gl11.glPushMatrix();
        this.bodyMatrix.multGL(gl11);
        if (this.isSelected()) {
            GlColor.applyColorScaled(gl11, 0.4F);
            this.tripodRenderer.drawParts(gl11);
            GlColor.applyColor(gl11);
        } else {
            this.tripodRenderer.drawParts(gl11);
        }
        gl11.glPopMatrix();
        this.particleLights.bind(gl11);
    }

    @Override
    public final void setDriving(boolean driving) {
    }

    @Override
    public final UnitType getStats() {
        return UnitType.WALKER;
    }

    @Override
    public final void onUpdate(GL11 gl11) {
        this.walkerBehavior.renderArmor(gl11);
    }

    @Override
    public final void setFlag(boolean flag) {
        if (!this.isSelected()) {
            this.cameraRig.drawExplosion(this.position, true);
            this.targetSpeed = 0.0F;
            this.speed = 0.0F;
            this.targetStrafe = 0.0F;
            this.strafeSpeed = 0.0F;
            this.turnInput = 0.0F;
            this.yawController.setFiring(false);
            this.pitchController.setFiring(false);
            if (this.walkSound != null) {
                this.walkSound.stop();
            }

            this.setStates(true, true, true, false, false);
        }
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.WALKER;
    }

    @Override
    public final void onPreDraw(GL11 gl11) {
        this.walkerBehavior.render(gl11);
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
        return this.walkerBehavior;
    }

    @Override
    public final Target getEngine() {
        return this.walkerBehavior;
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
        return this.shadowEnabled;
    }

    @Override
    public final Bounds getArea() {
        return this.collisionShape;
    }

    @Override
    public final float getMinRange() {
        return this.walkerBehavior.getHealth();
    }

    @Override
    public final float getMaxRange() {
        return this.walkerBehavior.getArmor();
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
        return this.engaged;
    }

    @Override
    public final float getTurretYaw() {
        return this.speed;
    }

    @Override
    public final float getTurretPitch() {
        return this.yaw;
    }

    @Override
    public final float getGunPitch() {
        return this.aimYaw;
    }

    @Override
    public final Vec3 getMount() {
        return this.position;
    }

    @Override
    public final Direction getRotation() {
        return this.stepOffset;
    }
}
