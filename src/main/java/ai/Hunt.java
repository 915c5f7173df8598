/*
 * Turns a unit toward a focus vehicle and engages it when lined up. Beyond 7 the unit disengages
 * and stops driving. Within 7 it steers by heading error. Inside a cone of plus or minus 15
 * degrees it either engages at once or, after startCooldown, steps through a timed cycle.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class Hunt implements Controller {

    private Vehicle2 unit;

    private Vehicle2 focus;
    private Vec3 pos;
    private float cooldown;
    private float elapsed;

    public Hunt() {
        unit=null;
        focus=null;
        cooldown=0f;
        elapsed=0f;
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 unused) {
        if(unit==null)	return;
        pos=unit.getMount();
        if(focus==null) return;
        Vec3 mount=focus.getMount();
        float distance=pos.distanceSquaredTo(mount);
        if(distance>7f*7f) {
            unit.setEngaged(false);
            unit.setDriving(false);
            return;
        }
        // Heading to the focus in degrees, minus the unit's gun pitch, wrapped into -180..180.
        // Dividing by 180 gives steer a value in -1..1.
        float angle=-90f-((float)Math.atan2(mount.getZ()-pos.getZ(),mount.getX()-pos.getX()))*180f/(float)Math.PI;
        angle-=unit.getGunPitch();
        while(angle<-180.0f) angle+=360.0f;
        while(angle>180.0f) angle-=360.0f;
        unit.steer(angle/180.0f,0f);
        if(angle<15f&&angle>-15f) {
            // With cooldown 500, elapsed in [0,500) is idle, [500,1000) drives, [1000,1500) is
            // idle again, and after that the unit is engaged until elapsed passes 3000 and wraps
            // to 0.
            if(cooldown>0f) {
                if(elapsed<cooldown) {
                    unit.setEngaged(false);
                    unit.setDriving(false);
                } else if(elapsed<cooldown*2f) {
                    unit.setDriving(true);
                } else if(elapsed<cooldown*3f) {
                    unit.setEngaged(false);
                    unit.setDriving(false);
                } else unit.setEngaged(true);
                elapsed+=dt;
                if(elapsed>3000f) elapsed=0f;
            } else unit.setEngaged(true);
        } else {
            unit.setEngaged(false);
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

    public void setFocus(Vehicle2 value) {
        focus=value;
    }

    public void startCooldown() {
        cooldown=500f;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
