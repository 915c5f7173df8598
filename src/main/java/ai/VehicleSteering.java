/*
 * Steers a unit toward a target point and serves as the movement helper for several other
 * controllers. Work happens only when accumulated time passes 100: it clears engaged, checks
 * arrival within 1, optionally checks ahead for obstacles, then steers by heading error and
 * strafes by the slowdown value. setTarget and followTarget also check arrival right away, so an
 * owner must be set first. isArrived returns the latest result, which PathFollower uses to walk
 * its cursor.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class VehicleSteering implements Controller {

    private Vec3 lastPos;
    private Vehicle2 unit;

    private Vec3 target;
    private float slowdown;
    private Vec3 aimPoint;
    private boolean arrived;
    private float brakeTime;
    private boolean useAvoidance;
    private float retargetTimer;
    private float thinkTimer;
    private WorldRenderer pathing;

    public VehicleSteering(boolean avoid) {
        unit=null;
        target=new Vec3();
        slowdown=0.5f;
        arrived=false;
        brakeTime=0f;
        aimPoint=new Vec3();
        retargetTimer=0f;
        // thinkTimer starts above 100, so the first update acts at once.
        thinkTimer=10000f;
        pathing=WorldRenderer.getInstance();
        useAvoidance=avoid;
    }

    private void updateArrival() {
        lastPos=unit.getMount();
        float distance=lastPos.distanceSquaredTo(target);
        if(distance<1.0f) arrived=true;
        else arrived=false;
    }

    @Override
    public void update() {
    }

    public void setThrottle(float throttle) {
        unit.setSpeed(throttle);
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(unit==null)	return;
        thinkTimer+=dt;
        if(thinkTimer>100f) {
            thinkTimer=0f;
            unit.setEngaged(false);
            updateArrival();
            if(arrived) {
                unit.strafe(0f,0f);
                return;
            }
            // With avoidance on, canReach is called once retargetTimer exceeds 400, aiming at the
            // unit's mount plus its rotation vector with 0.3 as the third argument. A true result
            // sets 1000 of braking. retargetTimer grows only by the dt of frames that pass the 100
            // check.
            if(useAvoidance) {
                if(retargetTimer>400.0f) {
                    aimPoint.set(unit.getMount());
                    aimPoint.add(unit.getRotation());
                    boolean blocked=pathing.canReach(unit.getEngine(),aimPoint,0.3f);
                    if(blocked) brakeTime=1000f;
                    retargetTimer=0f;
                }
                retargetTimer+=dt;
            } else brakeTime=0f;
            // Braking counts down by that frame's dt, zeroes strafe and skips steering until it
            // reaches zero. With avoidance off, brakeTime is reset above, so braking never
            // happens.
            if(brakeTime>0f) {
                brakeTime-=dt;
                unit.strafe(0f,0f);
                return;
            }
            float angle=-90f-((float)Math.atan2(target.getZ()-lastPos.getZ(),target.getX()-lastPos.getX()))*180f/(float)Math.PI;
            angle-=unit.getGunPitch();
            while(angle<-180.0f) angle+=360.0f;
            while(angle>180.0f) angle-=360.0f;
            // The heading error is divided by 45 and clamped to plus or minus 1, so steering is
            // full at 45 degrees or more. An error of 90 gives 1, and -22.5 gives -0.5.
            float correction=angle/45.0f;
            if(correction>1.0f) correction=1.0f;
            if(correction<-1.0f) correction=-1.0f;
            unit.steer(correction,0f);
            // slowdown defaults to 0.5 and is changed with setSlowdown.
            unit.strafe(0f,slowdown);
        }
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    public void setSlowdown(float amount) {
        slowdown=amount;
    }

    public void setTarget(Vec3 mount) {
        target.set(mount);
        updateArrival();
        if(arrived) {
            unit.strafe(0f,0f);
        }
    }

    /**
     * Unlike setTarget, this points the unit itself at the position and leaves the steering target
     * unchanged, yet arrival is still measured against the steering target.
     */
    public void followTarget(Vec3 mount) {
        unit.setTarget(mount);
        updateArrival();
        if(arrived) {
            unit.strafe(0f,0f);
        }
    }

    public boolean isArrived() {
        return arrived;
    }
}
