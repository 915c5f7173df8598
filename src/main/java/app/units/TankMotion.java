/*
 * Drives a tank's motion each step: speed ramps toward a steer-derived target, heading turns with
 * throttle, and turret heading and hull yaw follow heading at limited rates. update builds a
 * candidate position from hull yaw and speed, probes the terrain ahead or behind every other call,
 * and only when the probe and clearance checks pass commits position, yaw and the model matrix.
 * The Vec3, Direction, Sphere and Matrix4 passed in are owned by the caller and written in place,
 * so the caller's renderer sees results without copying. applyTransform, setYaw and setHeading
 * rebuild the same matrices immediately from the current angles.
 */
package app.units;

import app.engine.WorldRenderer;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

/**
 * This is the class responsible for all the magic that the tank does in the gameplay.
 */
public final class TankMotion {
    /**
     * Candidate position for this step, written to the shared position only when the move is
     * accepted.
     */
    private Vec3 tmpPosition = new Vec3();;

    /**
     * The tank throttle. Not to be confused with the real tank speed here.
     */
    private float throttle = 0;
    /**
     * Heading is the commanded direction; turretHeading and hullYaw lag behind it, all in degrees
     * kept within [-180, 180].
     */
    private float heading = 0;
    private float turretHeading = 0;
    private float hullYaw = 0;
    private float steerInput = 0;
    private float speed = 0;
    private float turnRate = 0;
    /**
     * Terrain probe result; above 0 it tilts the model and turret about X, below 0 it stops the
     * tank.
     */
    private float grip = 0;

    /**
     * Scratch matrices: hull yaw rotation, translation times rotation, and the candidate model
     * matrix.
     */
    private Matrix4 hullRotation = new Matrix4();
    private Matrix4 turretRotation = new Matrix4();
    private Matrix4 trackRotation = new Matrix4();

    /**
     * Scales all motion rates.
     */
    private float speedFactor= 1f;

    /**
     * Alternates probing between calls; wrapping keeps it from overflowing.
     */
    private int frameCounter = 0;
    
    // PARAMATERS
    private Vehicle2 world;
    /**
     * Shared position of the tank, despite its type; written in place.
     */
    private Vec3 hullMatrix;
    private Direction ground;
    /**
     * Model matrix the caller draws the hull with; update writes it only on accepted moves.
     */
    private Matrix4 trackMatrix;
    private Matrix4 hullTransform;
    private Matrix4 turretTransform;
    private float radius;
    private Sphere centerProbe;
    private Sphere frontProbe;
    private Sphere backProbe;
    private WorldRenderer collisionHelper;

    

    public TankMotion(Vehicle2 world, Sphere frontProbe, Sphere backProbe, Vec3 hullMatrix, Direction ground, Sphere centerProbe,
            Matrix4 trackMatrix, Matrix4 hullTransform,  Matrix4 turretTransform, float radius, float speedFactor) {
        super();

        // PARAMATERS
        this.world = world;
        this.hullMatrix = hullMatrix;
        this.ground = ground;
        this.trackMatrix = trackMatrix;
        this.hullTransform = hullTransform;
        this.turretTransform = turretTransform;
        this.radius = radius;
        this.speedFactor = speedFactor;

        this.frontProbe = frontProbe;
        this.backProbe = backProbe;
        
        collisionHelper = WorldRenderer.getInstance();
        this.centerProbe = centerProbe;
    }

    /**
     * Reset the motion (stops the tank).
     */
    public final void resetMotion() {
        // Heading, turret heading and hull yaw are left as they are.
        throttle = 0;
        speed = 0;
        steerInput = 0;
    }

    /**
     * The tank throttle. Not to be confused with the real tank speed here.
     */
    public final void setThrottle(float throttle) {
        this.throttle = throttle;
    }

    public final void applyTransform(Vec3 transform) {
        // Moves the tank directly without clearance checks, then rebuilds every matrix from the
        // current angles.
        hullMatrix.set(transform);

        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);

        turretRotation.setIdentity();
        turretRotation.translateBy(hullMatrix);
        // Writes translation times hull rotation into trackMatrix; no grip tilt is applied here.
        turretRotation.multiplyInto(trackMatrix, hullRotation);

        hullTransform.setIdentity();
        // Inverse of the model transform: undoes the yaw, then the position.
        hullTransform.rotate(-180 - hullYaw, 0, 1, 0);
        hullTransform.translate( -hullMatrix.getX(), -hullMatrix.getY(), -hullMatrix.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy( hullMatrix );
        turretTransform.rotate(  turretHeading  + 180, 0, 1, 0 );

        // Keeps the centre collision sphere on the new position; setYaw and setHeading do not move
        // it.
        centerProbe.translate(hullMatrix);
    }

    /**
     * Get the speed of the tank.
     */
    public final float getSpeed() {
        return speed;
    }

    public final void setSteer(float steer) {
        steerInput = steer;
    }

    public final Direction getGround() {
        return ground;
    }

    public final void setYaw(float y) {
        heading = y;
        turretHeading = y;
        hullYaw = y;

        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);

        turretRotation.setIdentity();
        turretRotation.translateBy(hullMatrix);
        turretRotation.multiplyInto(trackMatrix, hullRotation);

        hullTransform.setIdentity();
        hullTransform.rotate(-180 - hullYaw, 0, 1, 0);
        hullTransform.translate( -hullMatrix.getX(), -hullMatrix.getY(), -hullMatrix.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy( hullMatrix );
        turretTransform.rotate(  turretHeading  + 180, 0, 1, 0 );
    }

    /**
     * Get the current heading (degrees, y-axis) for the entire tank.
     */
    public final float getHeading() {
        return heading;
    }

    public final void setHeading(float h) {
        heading = h;
        turretHeading = h;

        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);

        turretRotation.setIdentity();
        turretRotation.translateBy(hullMatrix);
        turretRotation.multiplyInto(trackMatrix, hullRotation);

        hullTransform.setIdentity();
        hullTransform.rotate(-180 - hullYaw, 0, 1, 0);
        hullTransform.translate( -hullMatrix.getX(), -hullMatrix.getY(), -hullMatrix.getZ());

        turretTransform.setIdentity();
        turretTransform.translateBy( hullMatrix );
        turretTransform.rotate(  turretHeading  + 180, 0, 1, 0 );
    }

    /**
     * Get the current heading (degrees, y-axis) of the turret.
     */
    public final float getTurretHeading() {
        return turretHeading;
    }

    public final void update(float elapsed) {
        // Target speed from steer input, e.g. steer 1 with speedFactor 0.5 gives 0.0015; at
        // 0.000004*16*0.5=0.000032 per 16-unit step it takes about 47 calls to reach.
        float wantedSpeed = steerInput * 0.003f * speedFactor;
        
        // Speed moves 0.000004 * elapsed * speedFactor per call. When stopping, the snap window is
        // twice that step, so the speed lands on exactly 0. When moving, it snaps to the target
        // once within one step.
        if (wantedSpeed == 0) {
            if (wantedSpeed > speed) {
                speed += 0.000004f * elapsed * speedFactor;
            } else {
                speed -= 0.000004f * elapsed * speedFactor;
            }

            if (Math.abs(speed - wantedSpeed) < 0.000008f * elapsed * speedFactor) {
                speed = wantedSpeed;
            }
        } else {
            if (Math.abs(speed - wantedSpeed) <= 0.000004f * elapsed * speedFactor) {
                speed = wantedSpeed;
            } else if (wantedSpeed > speed) {
                speed += 0.000004f * elapsed * speedFactor;
            } else {
                speed -= 0.000004f * elapsed * speedFactor;
            }
        }

        // Throttle turns the commanded heading, e.g. throttle 1, elapsed 16, factor 0.5 gives 2.4
        // degrees.
        heading += throttle * 0.3f * elapsed * speedFactor;

        // reduce overflows
        while (heading < -180f) {
            heading += 360f;
        }
        while (heading > 180f) {
            heading -= 360f;
        }

        // Shortest signed angle to heading, clamped to ±60 so a large gap turns no faster than a
        // 60-degree one.
        float diff = heading - turretHeading;
        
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
        
        // E.g. a 60-degree gap with elapsed 16 and factor 0.5 moves the turret by
        // 60*16*0.004*0.5=1.92 degrees.
        turretHeading += diff * elapsed * 0.004f * speedFactor;

        // reduce overflows
        while (turretHeading < -180f) {
            turretHeading += 360f;
        }
        while (turretHeading > 180f) {
            turretHeading -= 360f;
        }

        // The hull's gap to heading is only used when the move is accepted, and is scaled by speed
        // there, so a stopped hull does not turn.
        diff = heading - hullYaw;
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
        
        hullRotation.setIdentity();
        hullRotation.rotate(hullYaw + 180, 0, 1, 0);
        // Direction of travel is the hull's +Z when moving forward or at rest and -Z when
        // reversing; movement then uses the absolute speed.
        if (speed >= 0) {
            hullRotation.transformVector(ground, Direction.DIR_Z);
        } else {
            hullRotation.transformVector(ground, Direction.DIR_NEG_Z);
        }


        // get the position
        float movement = Math.abs(speed) * elapsed;
        
        // Height is kept, so the move is only in the XZ plane.
        tmpPosition.set(hullMatrix.getX() + movement * ground.getX(), hullMatrix.getY(), hullMatrix.getZ() + movement * ground.getZ());
        

        
        turretRotation.setIdentity();
        turretRotation.translateBy(tmpPosition);
        // Candidate model matrix at the new position, used for the probes and copied to
        // trackMatrix if the move is accepted.
        turretRotation.multiplyInto(trackRotation, hullRotation);

        frameCounter ++;
        if (frameCounter > 100000) {
            frameCounter = 0;
        }
        
        
        // probe the terrain ahead every other frame
        if (speed > 0) {
            // Forward movement probes with the front sphere and reverse with the back; odd calls
            // force grip to 0, and at zero speed grip keeps its last value.
            if (frameCounter % 2 == 0) {
                frontProbe.transform(trackRotation);
                grip = collisionHelper.probeHeight(world.getEngine(), frontProbe.getCenter2(), frontProbe.getRadius());
            } else {
                grip = 0;
            }
        } else if (speed < 0) {
            if (frameCounter % 2 == 0) {
                backProbe.transform(trackRotation);
                grip = collisionHelper.probeHeight(world.getEngine(), backProbe.getCenter2(), backProbe.getRadius());
            } else {
                grip = 0;
            }
        }
        
        // A positive tilt decays by 0.05 per unit of elapsed time and stops at 0.
        if (grip > 0) {
            grip -= 0.05f * elapsed;
            if (grip < 0) {
                grip = 0;
            }
        }
        
        if (grip < 0) {
            // blocked: stop the tank
            steerInput = 0;
            speed = 0;
        }
        
        // A negative grip skips the commit, leaving position, hull yaw and model matrix unchanged
        // for this step.
        if (grip >= 0 && WorldRenderer.getInstance().checkClearance(world, tmpPosition, ground, radius)) {
            // move is legal
            
            if (speed >= 0) {
                // With speed negative both the product and the sign flip, so the hull still turns
                // toward heading in reverse; e.g. gap 60, speed 0.0015, elapsed 16 turns it 1.44
                // degrees.
                turnRate = diff * speed;
                hullYaw += turnRate * elapsed;
            } else {
                turnRate = diff * speed;
                hullYaw -= turnRate * elapsed;
            }
            
            // reduce overflows
            while (hullYaw < -180f) {
                hullYaw += 360f;
            }
            while (hullYaw > 180f) {
                hullYaw -= 360f;
            }
            
            // Scaled only after hullYaw is updated, so getTurnRate reports 250 times the rate used
            // here.
            turnRate *= 250;

            hullMatrix.set(tmpPosition);
            
            centerProbe.translate(hullMatrix);

            trackMatrix.copyFrom(trackRotation);
            // Pitches the model about X by the grip amount.
            trackMatrix.rotate(-grip, 1, 0 , 0);
            

            hullTransform.setIdentity();
            hullTransform.rotate(-180 - hullYaw, 0, 1, 0);
            hullTransform.translate( -hullMatrix.getX(), -hullMatrix.getY(), -hullMatrix.getZ());

        }
        
        turretTransform.setIdentity();
        turretTransform.translateBy( hullMatrix );
        turretTransform.rotate(  turretHeading  + 180, 0, 1, 0 );
        // The turret is rebuilt on every call, even when the move was refused, and is pitched by
        // grip opposite in sign to the hull.
        turretTransform.rotate(grip, 1, 0, 0);
    }

    public final float getTurnRate() {
        return turnRate;
    }

}
