/*
 * Aims a unit at the world's target and decides whether it is engaged, visible or driving. Beyond
 * 7 the unit disengages and stops driving. Within 7 it steers by heading error plus a distance
 * term, and inside a cone of plus or minus 15 degrees it either engages or runs a timed cycle.
 * setNearRange and setFarRange each set a cycle length of 500. When both are set, the near cycle
 * is used and the far one never runs.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Scanner implements Controller {

    private Vec3 pos;
    private Vehicle2 unit;

    private CameraRig world;
    private float nearRange,nearTimer;
    private float farRange,farTimer;

    public Scanner() {
        unit=null;
        world=WorldRenderer.getInstance().getEnvironment();
        nearRange=0f;
        nearTimer=0f;
        farRange=0f;
        farTimer=0f;
    }

    public void setNearRange() {
        nearRange=500;
    }

    public void setFarRange() {
        farRange=500;
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(unit==null)	return;
        pos=unit.getMount();
        Vehicle2 target=world.getTarget();
        if(target==null) return;
        Vec3 mount=target.getMount();
        // This uses the true distance, not its square, because the value also feeds the second
        // steer argument.
        float distance=pos.distanceTo(mount);
        if(distance>7f) {
            unit.setEngaged(false);
            unit.setDriving(false);
            return;
        }
        float angle=-90f-((float)Math.atan2(mount.getZ()-pos.getZ(),mount.getX()-pos.getX()))*180f/(float)Math.PI;
        angle-=unit.getGunPitch();
        while(angle<-180.0f) angle+=360.0f;
        while(angle>180.0f) angle-=360.0f;
        // The second steer value is (4.5 - distance) / 7: positive inside 4.5 and negative beyond
        // it. For example, distance 1 gives 0.5 and distance 6.25 gives -0.25.
        unit.steer(angle/180.0f,(4.5f-distance)/7f);
        if(angle<15f&&angle>-15f) {
            // Near cycle with range 500: hidden and disengaged below 500, visible from 500 to
            // 1000, hidden again up to 1500, then engaged until the timer passes 3000 and wraps to
            // 0.
            if(nearRange>0f) {
                if(nearTimer<nearRange) {
                    unit.setEngaged(false);
                    unit.setVisible(false);
                } else if(nearTimer<nearRange*2f) {
                    unit.setVisible(true);
                } else if(nearTimer<3f*nearRange) {
                    unit.setEngaged(false);
                    unit.setVisible(false);
                } else unit.setEngaged(true);
                nearTimer+=dt;
                if(nearTimer>3000f) nearTimer=0f;
            } else if(farRange>0f) {
                if(farTimer<farRange) {
                    unit.setEngaged(false);
                    unit.setDriving(false);
                } else if(farTimer<farRange*2f) {
                    unit.setDriving(true);
                } else if(farTimer<3f*farRange) {
                    unit.setEngaged(false);
                    unit.setDriving(false);
                } else unit.setEngaged(true);
                farTimer+=dt;
                if(farTimer>3000f) farTimer=0f;
            } else unit.setEngaged(true);
        } else {
            // Outside the cone, engaged, visible and driving are all cleared.
            unit.setEngaged(false);
            unit.setVisible(false);
            unit.setDriving(false);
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
}
