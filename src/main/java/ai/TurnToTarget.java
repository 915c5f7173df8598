/*
 * Turns and moves a unit toward a target point and treats it as arrived within 1. Each time
 * accumulated time passes 100, it recomputes a steer value from the heading error, clamped to plus
 * or minus 0.2. Between those checks it repeats the last steer and the turnRate strafe every
 * frame. setOwner must come before setTarget, which checks arrival at once.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class TurnToTarget implements Controller {

    private Vehicle2 unit;

    private float timer;
    private Vec3 target;
    private float turnAngle;
    private boolean arrived;
    private float turnRate;
    private Vec3 pos;

    public TurnToTarget() {
        unit=null;
        target=new Vec3();
        turnRate=0.5f;
        arrived=false;
        // The timer starts above 100, so the first update recomputes immediately.
        timer=10000f;
        turnAngle=0f;
    }

    private void updateArrival() {
        pos=unit.getMount();
        float distance=pos.distanceSquaredTo(target);
        if(distance<1.0f) arrived=true;
        else arrived=false;
    }

    @Override
    public void update() {
    }

    /**
     * turnRate becomes the second strafe value while turning; it defaults to 0.5.
     */
    public void setTurnRate(float speed) {
        turnRate=speed;
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(unit==null)	return;
        timer+=dt;
        if(timer>100f) {
            timer=0f;
            unit.setEngaged(false);
            updateArrival();
            if(arrived) {
                unit.strafe(0f,0f);
                return;
            }
            float angle=-90f-((float)Math.atan2(target.getZ()-pos.getZ(),target.getX()-pos.getX()))*180f/(float)Math.PI;
            angle-=unit.getGunPitch();
            turnAngle=angle;
            while(turnAngle<-180.0f) turnAngle+=360.0f;
            while(turnAngle>180.0f) turnAngle-=360.0f;
            // Dividing by 45 and clamping to plus or minus 0.2 caps the turn at an error of 9
            // degrees. An error of 30 degrees gives 0.667, clamped to 0.2, while 4.5 degrees gives
            // 0.1.
            turnAngle/=45.0f;
            if(turnAngle>0.2f) turnAngle=0.2f;
            if(turnAngle<-0.2f) turnAngle=-0.2f;
            unit.steer(turnAngle,0f);
            unit.strafe(0f,turnRate);
        } else {
            unit.steer(turnAngle,0f);
            unit.strafe(0f,turnRate);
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

    public void setTarget(Vec3 mount) {
        target.set(mount);
        updateArrival();
        if(arrived) {
            unit.strafe(0f,0f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
