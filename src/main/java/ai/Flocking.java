/*
 * Controls one member of a group. Once activated, it fires and points the unit at the exit point
 * given to the constructor, and each update then lets one of three helpers act. A Scanner acts
 * when the world's target is within 5, a TurretController acts near the formation point, and
 * otherwise a VehicleSteering drives toward the first point given to setPositions. A leader gets
 * the Scanner's far range and an armed TurretController. setOwner must come before activate, which
 * calls the unit directly.
 */
package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class Flocking implements Controller {

    private Vehicle2 unit;

    private boolean active;
    private Vec3 posA,posB,posC;
    private Scanner avoider;
    private CameraRig sensor;
    private VehicleSteering steering;
    private TurretController formation;

    public Flocking(Vec3 exit,boolean leader) {
        unit=null;
        active=false;
        posA=new Vec3();
        posB=new Vec3();
        posC=new Vec3();
        posC.set(exit);
        avoider=new Scanner();
        steering=new VehicleSteering(false);
        steering.setSlowdown(0.8f);
        formation=new TurretController();
        if(leader) {
            avoider.setFarRange();
            formation.arm();
        }
        sensor=WorldRenderer.getInstance().getEnvironment();
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 focus) {
        // Only the first matching case acts, in this order: target near, formation point near,
        // then steering. Whenever the Scanner or formation acted, the unit's strafe is zeroed
        // afterwards.
        boolean action=false;
        if(!active) return;
        if(unit==null)	return;
        posA=unit.getMount();
        Vehicle2 target=sensor.getTarget();
        if(target!=null) {
            Vec3 mount=target.getMount();
            float distance=posA.distanceSquaredTo(mount);
            if(distance<5f*5f) {
                avoider.update(dt,null);
                action=true;
            }
        }
        // The formation check uses a squared distance under 25, measured from posB as last set by
        // setPositions.
        if(!action&&posA.distanceSquaredTo(posB)<5f*5f) {
            formation.update(dt,null);
            action=true;
        }
        if(!action) steering.update(dt,null);
        else unit.strafe(0f,0f);
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
        steering.setOwner(unit);
        avoider.setOwner(unit);
        formation.setOwner(unit);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    public void setPositions(Vec3 mount1,Vec3 mount2) {
        steering.setTarget(mount1);
        posB.set(mount2);
        formation.setPosition(posB);
    }

    public void activate() {
        active=true;
        unit.fire();
        unit.setTarget(posC);
    }

    /**
     * Reports the unit's selected flag, or false before an owner is set.
     */
    public boolean isAlive() {
        return unit==null ? false : unit.isSelected() ;
    }

    /**
     * Raises the steering slowdown from the constructor's 0.8 to 0.9.
     */
    public void slowDown() {
        steering.setSlowdown(0.9f);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
