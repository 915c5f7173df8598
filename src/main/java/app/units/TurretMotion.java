/*
 * Moves a unit that always travels forward along its heading at a speed set by a smoothed
 * elevation input, with yaw input, turret roll and full spins. update eases elevation toward its
 * target, turns yaw with input, lets heading follow yaw while rolling the body by the gap,
 * advances a spin toward any requested 360-degree turn, then moves along the rotated +Z axis. The
 * position, probe and matrices are owned by the caller and written in place each call. A failed
 * clearance check only sets blocked, which makes the next update steer through TurnToTarget toward
 * offset.
 */
package app.units;

import ai.TurnToTarget;
import app.engine.WorldRenderer;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

/**
 * Handles the motion of the turret + physics.
 */
public final class TurretMotion {
    private Vec3 tmpPosition = new Vec3();;

    /**
     * The tank throttle. Not to be confused with the real tank speed here.
     */
    private float input = 0;
    private float yaw = 0;
    private float heading = 0;
    private float hullYaw = 0;
    private float elevation = 0;

    private Matrix4 hullRotation = new Matrix4();
    private Matrix4 turretRotation = new Matrix4();
    private Matrix4 barrelRotation = new Matrix4();
    private Direction groundNormal = new Direction();

    private boolean locked = false;

    /**
     * Scales all motion rates.
     */
    private float speedFactor = 1f;

    private boolean forward = false;
    private boolean reverse = false;

    /**
     * spinA is the requested roll angle and spinB the current one; forward or reverse add a full
     * turn to spinA and spinB catches up over later calls.
     */
    private float spinA = 0;
    private float spinB = 0;

    /**
     * When engaged, heading drifts at a fixed rate and the unit sinks by 0.003 per unit of elapsed
     * time.
     */
    private boolean engaged = false;
    private boolean blocked = false;

    /**
     * Target given to TurnToTarget while blocked; it is never changed.
     */
    private Vec3 offset = new Vec3(0, 0, 0);

    // PARAMETERS
    private Vehicle2 owner;
    private Vec3 basis;
    private Matrix4 baseRotation;
    private Matrix4 baseTransform;
    private Matrix4 turretTransform;
    private float maxSpeed;
    private Sphere probe;
    private WorldRenderer motionRef;
    private TurnToTarget physicsRef;
    private float turretAngle;
    private float targetElevation;
    private float smoothedElevation;

    /**
     * 
     * @param owner Reference to owner
     * @param center Position in space
     * @param probe The blocker sphere
     * @param rot Rotation matrix
     * @param trans Global transform
     * @param turre Turret global transform
     */
    public TurretMotion(Vehicle2 owner, Vec3 center, Sphere probe, Matrix4 rot, Matrix4 trans,
            Matrix4 turre) {
        super();

        // PARAMETERS
        this.owner = owner;
        this.basis = center;
        this.baseRotation = rot;
        this.baseTransform = trans;
        this.turretTransform = turre;
        // Used as the clearance radius in update, not as a speed limit.
        this.maxSpeed = 0.7f;
        this.speedFactor = 1f;
        this.probe = probe;

        motionRef = WorldRenderer.getInstance();
        physicsRef = new TurnToTarget();
        physicsRef.setOwner(owner);
        physicsRef.setTurnRate(-0.5f);
    }

    public final void disengage() {
        engaged = false;
    }

    public final void setInput(float input) {
        this.input = input;
    }

    public final void applyTransform(Vec3 transform) {
        basis.set(transform);
        probe.translate(basis);

        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);

        turretRotation.setIdentity();
        turretRotation.translateBy(basis);
        turretRotation.multiplyInto(baseRotation, hullRotation);

        baseTransform.setIdentity();
        baseTransform.rotate(-180 - hullYaw, 0, 1, 0);
        baseTransform.translate(-basis.getX(), -basis.getY(), -basis.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy(basis);
        turretTransform.rotate(heading + 180, 0, 1, 0);
    }

    public final void setForward(boolean r) {
        forward = r;
    }

    public final void engage() {
        engaged = true;
    }

    public final void setReverse(boolean r) {
        reverse = r;
    }

    public final void setTargetElevation(float f) {
        // Maps input from [-1, 1] to [0, 1], e.g. 0 gives 0.5.
        targetElevation = (1 + f) / 2;
    }

    public final void reset() {
        input = 0;
        elevation = 0;
    }

    public final void setYaw(float y) {
        yaw = y;
        heading = y;
        hullYaw = y;

        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);

        turretRotation.setIdentity();
        turretRotation.translateBy(basis);
        turretRotation.multiplyInto(baseRotation, hullRotation);

        baseTransform.setIdentity();
        baseTransform.rotate(-180 - hullYaw, 0, 1, 0);
        baseTransform.translate(-basis.getX(), -basis.getY(), -basis.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy(basis);
        turretTransform.rotate(heading + 180, 0, 1, 0);
    }

    public final float getElevation() {
        return elevation;
    }

    public final void update(float elapsed) {
        // Reacts to the previous call's clearance result.
        if (blocked) {
            physicsRef.setTarget(offset);
            physicsRef.update(elapsed, null);
        }

        // Moves 0.0006 per unit of elapsed time. It snaps to the target once within one step.
        if (Math.abs(targetElevation - smoothedElevation) <= 0.0006f * elapsed) {
            smoothedElevation = targetElevation;
        } else if (targetElevation > smoothedElevation) {
            smoothedElevation += 0.0006f * elapsed;
        } else {
            smoothedElevation -= 0.0006f * elapsed;
        }

        // Forward speed per unit of time, from 0.003 at target 0 to 0.013 at target 1, e.g. 0.5
        // gives 0.008.
        elevation = 0.01f * (0.3f + smoothedElevation);

        yaw += input * 0.3f * elapsed * speedFactor;

        // reduce overflows
        while (yaw < -180f) {
            yaw += 360f;
        }
        while (yaw > 180f) {
            yaw -= 360f;
        }

        float diff = yaw - heading;

        while (diff < -180f) {
            diff += 360f;
        }
        while (diff > 180f) {
            diff -= 360f;
        }

        if (diff > 60) {
            diff = 60;
        } else if (diff < -60) {
            diff = -60;
        }

        // Roll about Z opposite the yaw gap, weakened as elevation rises, e.g. gap 60 at elevation
        // 0.5 gives -60.
        turretAngle = -diff * (1.5f - smoothedElevation);

        // Measured before the add, so a new full turn only starts moving spinB on the next call;
        // the under-180 check blocks stacking another turn while one is underway.
        float localDiff = spinA - spinB;
        if (forward) {
            if (Math.abs(localDiff) < 180) {
                spinA += 360;
            }
        } else if (reverse) {
            if (Math.abs(localDiff) < 180) {
                spinA -= 360;
            }
        }

        while (localDiff < -720) {
            localDiff += 360f;
        }

        while (localDiff > 720) {
            localDiff -= 360f;
        }

        if (localDiff > 60) {
            localDiff = 60;
        } else if (localDiff < -60) {
            localDiff = -60;
        }

        // Clamped to ±60, the spin advances at most 0.36 degrees per unit of time, e.g. 5.76 per
        // 16-unit step, about 63 steps for a full turn at factor 1.
        spinB += localDiff * elapsed * 0.006f * speedFactor;

        if (!engaged) {
            // Since turretAngle has the opposite sign of the gap, heading closes toward yaw, e.g.
            // gap 60, elapsed 16 moves it 60*16*0.002=1.92 degrees.
            heading -= turretAngle * elapsed * 0.002f * speedFactor;
        } else {
            heading -= 0.01f * elapsed * speedFactor;
        }

        // reduce overflows
        while (heading < -180f) {
            heading += 360f;
        }
        while (heading > 180f) {
            heading -= 360f;
        }

        hullYaw = heading;
        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);
        hullRotation.rotate(turretAngle + spinB, 0, 0, 1);

        hullRotation.transformVector(groundNormal, Direction.DIR_Z);

        // get the position
        float speed = Math.abs(elevation) * elapsed;
        // Height is kept here; only the engaged sink below changes it.
        tmpPosition.set(basis.getX() + speed * groundNormal.getX(),
                basis.getY(),
                basis.getZ() + speed * groundNormal.getZ());

        if (engaged) {
            tmpPosition.setY(tmpPosition.getY() - 0.003f * elapsed);
        }

        turretRotation.setIdentity();
        turretRotation.translateBy(tmpPosition);
        turretRotation.multiplyInto(barrelRotation, hullRotation);

        // A negative height probe at the new position triggers onTick on the owner's engine.
        if (motionRef.probeHeight(owner.getEngine(), tmpPosition, 0.6f) < 0) {
            owner.getEngine().onTick();

        }

        if (WorldRenderer.getInstance().checkClearance(owner, tmpPosition, groundNormal, maxSpeed)) {
            // move is legal
            blocked = false;
        } else {
            blocked = true;
        }

        // The position is applied whether or not the clearance check passed.
        basis.set(tmpPosition);
        probe.translate(basis);

        baseRotation.copyFrom(barrelRotation);

        // Built from turretAngle, yaw and position only, without spinB.
        baseTransform.setIdentity();
        baseTransform.rotate(-turretAngle, 0, 0, 1);
        baseTransform.rotate(-180 - hullYaw, 0, 1, 0);
        baseTransform.translate(-basis.getX(), -basis.getY(), -basis.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy(basis);
        turretTransform.rotate(heading + 180, 0, 1, 0);
        turretTransform.rotate(turretAngle, 0, 0, 1);
    }

    public final float getSmoothedElevation() {
        return smoothedElevation;
    }

    public final float getYaw() {
        return yaw;
    }

    public final float getHeading() {
        return heading;
    }

}
