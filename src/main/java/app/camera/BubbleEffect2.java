/*
 * Homing bubble projectile. With the trigger held, no bubble in flight and the launch cooldown run
 * out, moveTo launches one from the transform's origin toward a jittered ground point 7 units
 * ahead. Each frame in flight it blends the velocity toward that target, advances position and
 * age, and bursts on expiry, on dropping below y = 0, on coming within 0.5 units of the target, or
 * when trySteer returns true. burst clears inFlight, draws an explosion and calls collideStep.
 * Otherwise the frame rebuilds bodyMatrix from a velocity-aligned basis, which onDrawBack uses to
 * draw the bubble mesh twice.
 */
package app.camera;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.audio.UpdateThrottle;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Acts as its own hull and turret through the Effect getters; getGun, getEngine, getSensor and
 * getCrew return null and isAlive returns false.
 */
public final class BubbleEffect2 extends RenderFlags implements Effect, Triggerable {

    /**
     * bodyMatrix is the drawn pose. It is rebuilt each flight frame from velocityMatrix, which
     * holds the translation to position, and rotationMatrix, which holds the velocity-aligned
     * basis.
     */
    private Matrix4 bodyMatrix,  rotationMatrix,  velocityMatrix,  camera;
    private boolean triggered;
    /**
     * Reset at each launch; emitIfDue is fed position and age on every flight frame that does not
     * expire.
     */
    private UpdateThrottle trail;
    private float age,  spawnTimer;
    private Ship owner;
    private Sphere bounds;
    private Texture particles;
    private SoundEffect sound;
    /**
     * At 0, spawnTimer passes it on the first triggered frame with positive elapsed time, so
     * lifeTimer alone paces launches.
     */
    private float minSpawnTime;
    private MeshBuffer bubbleModel;
    private Direction velocity;
    private Direction acceleration;
    private Direction tangent;
    private Vec3 position;
    private Vec3 target;
    private Direction offset;
    private boolean inFlight;
    /**
     * Counts down from spawnDelay after each launch, including during flight; a new launch needs
     * it at or below 0.
     */
    private float lifeTimer;
    private float spawnDelay;
    private EffectManager physics;
    private WorldRenderer combatSystem;

    public BubbleEffect2(Ship ship, Matrix4 transform) {
        this.bodyMatrix = new Matrix4();
        this.rotationMatrix = new Matrix4();
        this.velocityMatrix = new Matrix4();
        this.triggered = false;
        this.trail = new UpdateThrottle();
        this.position = new Vec3();
        this.velocity = new Direction();
        this.acceleration = new Direction();
        this.tangent = new Direction();
        this.target = new Vec3();
        this.offset = new Direction();
        this.inFlight = false;
        this.age = 0.0f;
        this.lifeTimer = 0.0f;
        this.spawnTimer = 0.0f;

        this.owner = ship;
        this.camera = transform;
        ModelCache cache = ModelCache.getInstance();
        this.particles = cache.load("particles/part1");
        this.bubbleModel = BufferPool.getInstance().getMesh("particles/bubble3");

        this.combatSystem = WorldRenderer.getInstance();
        this.physics = EffectManager.getInstance();

        this.minSpawnTime = 0;
        // Radius 7, re-centred on the bubble before each trySteer call.
        this.bounds = new Sphere(0, 0, 0, 7.0f);
        this.spawnDelay = 2000;
        this.sound = SoundManager.getInstance().createOneShot("audio/bubble");
    }
    /**
     * age grows 0.016 per ms of frame time, so a bubble expires after about 7 / 0.016 = 437.5 ms
     * of flight.
     */
    private static final float LIFETIME = 7;

    /**
     * Only a bubble in flight can burst. Clearing inFlight makes a second call in the same frame a
     * no-op.
     */
    private void burst() {
        if (inFlight) {
            inFlight = false;
            age = 0;
            physics.drawBigExplosion(position, true);
            combatSystem.collideStep(owner, WeaponType.BUBBLE, position, 1.5f);
        }
    }

    @Override
    public final void moveTo(float frameElapsed, Vec3 origin) {
        // Ticks whether or not a bubble flies, so the 2000 ms cooldown overlaps the flight.
        if (lifeTimer > 0) {
            lifeTimer -= frameElapsed;
        }

        // No new bubble launches while one is in flight.
        if (triggered && !inFlight) {
            // bubble is not already launched

            if (spawnTimer <= minSpawnTime) {
                // Stops adding once past minSpawnTime; each launch resets it to 0.
                spawnTimer += frameElapsed;
            }

            // only start if basic recharge is done
            if (lifeTimer <= 0 && spawnTimer > minSpawnTime) {
                // get a 3D position

                camera.transformVector(position, Vec3.ZERO);
                // velocity and target both start as the transformed Z axis, so the bubble leaves
                // along the transform's heading and the target lies 7 units along it.
                camera.transformVector(velocity, Direction.DIR_Z);
                camera.transformVector(target, Direction.DIR_Z);

                // target point 7 units ahead, on the ground, with some jitter
                target.scale(7);
                target.add(position);
                // Each jitter term is (1 - 2r) * 0.5, within ±0.5 for r between 0 and 1; y is set
                // to 0 so the target sits on the ground.
                target.set(target.getX() + (1.0f - (RandomTable.nextValue() * 2.0f)) * 0.5f, 0, target.getZ() + (1.0f - (RandomTable.nextValue() * 2.0f)) * 0.5f);

                inFlight = true;
                sound.play(position);
                // Restarts the launch cooldown.
                lifeTimer = spawnDelay;
                spawnTimer = 0;

                trail.reset();
            }
        }

        if (inFlight) {
            // update velocity

            // find direction between position and target
            offset.set(target);
            // offset becomes the unit direction from the bubble to its target.
            offset.subtract(position);
            offset.normalize();

            // New velocity = (1 - k) * velocity + k * toTarget with k = 0.003 per ms; a 16 ms
            // frame gives k = 0.048, so the heading bends gradually, and frames of 333 ms or more
            // give k ≥ 1.
            float length = 0.003f * frameElapsed;
            float current = 1.0f - length;

            float x = (velocity.getX() * current) + (offset.getX() * length);
            float y = (velocity.getY() * current) + (offset.getY() * length);
            float z = (velocity.getZ() * current) + (offset.getZ() * length);
            velocity.set(x, y, z);

            // length is reused as the step: 0.016 per ms, added to age and multiplied into
            // velocity to move position.
            length = 0.016f * frameElapsed;

            // update age and expire
            age += length;

            // Returns right after bursting so the expired bubble is not moved, trailed or
            // collision-checked.
            if (age > LIFETIME) {
                burst();
                return;
            }

            // update position the old fashioned way
            position.translate(velocity.getX() * length, velocity.getY() * length, velocity.getZ() * length);

            // check trail 
            trail.emitIfDue(position, age);

            // The ground test comes first; 0.25 is a squared distance, meaning within 0.5 units of
            // the target.
            if (position.getY() < 0) {
                // hit the ground: burst
                burst();
            } else if (target.distanceSquaredTo(position) < 0.25f) {
                // close to the target: burst
                burst();
            } else {
                // check collisions
                bounds.translate(position);

                // A true result from trySteer counts as a hit and bursts the bubble.
                if (combatSystem.trySteer(owner, WeaponType.BUBBLE, position, 1)) {
                    burst();
                } else {
                    // pick a reference axis for the rotation basis
                    float similarity = Math.abs(velocity.dot(Direction.DIR_Y));
                    // Picks whichever of X and Y the velocity is less aligned with, keeping the
                    // cross products below away from zero length.
                    if (Math.abs(velocity.dot(Direction.DIR_X)) < similarity) {
                        acceleration.set(Direction.DIR_X);
                    } else {
                        acceleration.set(Direction.DIR_Y);
                    }

                    // get a vector perpendicular to both acceleration and velocity
                    velocity.cross(tangent, acceleration);
                    // Renormalizing keeps the speed at 0.016 units per ms, since blending two unit
                    // vectors yields a shorter vector when they differ.
                    velocity.normalize();

                    // get rotation axis
                    tangent.cross(acceleration, velocity);
                    rotationMatrix.setBasis(velocity, acceleration, tangent);

                    // velocityMatrix is reduced to a pure translation to position before being
                    // combined with rotationMatrix into bodyMatrix.
                    velocityMatrix.setIdentity();
                    velocityMatrix.translateBy(position);
                    velocityMatrix.multiplyInto(bodyMatrix, rotationMatrix);
                }
            }
        }
    }

    @Override
    public final void setFiring(boolean trigger) {
        triggered = trigger;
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
        return null;
    }

    @Override
    public final void onDrawBack(GL11 gl) {
        // Nothing is drawn between bursts and the next launch.
        if (inFlight) {
            // body
            gl.glPushMatrix();
            particles.bind(gl);
            bodyMatrix.multGL(gl);
            gl.glDepthMask(false);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            bubbleModel.draw(gl);

            // The same mesh is drawn again with additive blending, brightening it over the
            // alpha-blended pass.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            bubbleModel.draw(gl);

            // Restores the usual alpha blend function before blending is disabled.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL10.GL_BLEND);
            gl.glDepthMask(true);
            gl.glPopMatrix();
        }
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
        return false;
    }

    @Override
    public final Bounds getArea() {
        // The sphere that moveTo re-centres on the bubble during flight.
        return bounds;
    }
}
