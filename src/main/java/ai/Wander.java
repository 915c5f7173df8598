/*
 * Moves a pedestrian unit back and forth between two points. Once chasing is enabled and the
 * sensor comes within 4, it switches for good to roaming random points in a rectangle. The
 * constructor binds the steering to the unit, points the unit at the given position and starts it
 * toward the first or second point. setOwner does nothing, so the owner is fixed at construction.
 * Each update runs the steering first and then picks the next target from the arrival it reports.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.PedestrianUnit;
import app.units.Vehicle2;

public final class Wander implements Controller {

    private boolean useFirst;
    private boolean chasing;
    private boolean arrived;
    private float baseX,baseY,rangeX,rangeY;
    private Vec3 pointA,pointB,wanderPoint;

    private Vehicle2 unit;

    private CameraRig sensor;
    private VehicleSteering steering;

    public Wander(PedestrianUnit pedUnit,Vec3 targetA,Vec3 targetB,boolean start,Vec3 actor,CameraRig scanner,float baseX,float baseY,float rangeX,float rangeY) {
        useFirst=true;
        chasing=false;
        arrived=false;
        unit=null;
        steering=new VehicleSteering(false);
        wanderPoint=new Vec3();
        sensor=scanner;
        unit=pedUnit;
        pointA=targetA;
        pointB=targetB;
        this.baseX=baseX;
        this.rangeX=rangeX;
        this.baseY=baseY;
        this.rangeY=rangeY;
        steering.setOwner(unit);
        unit.setTarget(actor);
        if(start) steering.setTarget(targetA);
        else steering.setTarget(targetB);
    }

    private void pickWanderPoint() {
        // x is baseX plus up to baseY, and z is rangeX plus up to rangeY; for example, baseX 10
        // and baseY 4 give x in [10,14).
        float x=baseX+baseY*(float)Math.random();
        float z=rangeX+rangeY*(float)Math.random();
        wanderPoint.set(x,0f,z);
        steering.setTarget(wanderPoint);
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 focus) {
        steering.update(dt,null);
        if(chasing&&!arrived) {
            // The sensor must come within 4 (squared 16); steering slows to 0.8 as roaming begins.
            if(sensor.distanceSquaredTo(unit.getMount())<4.0f*4f) {
                arrived=true;
                steering.setSlowdown(0.8f);
                pickWanderPoint();
            }
        }
        // After the chase triggers, each arrival picks a fresh random point. Before that, arrivals
        // alternate between pointA and pointB using useFirst.
        if(arrived) {
            if(steering.isArrived()) pickWanderPoint();
        } else if(steering.isArrived()) {
            if(useFirst) {
                steering.setTarget(pointA);
                useFirst=false;
            } else {
                steering.setTarget(pointB);
                useFirst=true;
            }
        }
    }

    @Override
    public void setOwner(Vehicle2 actor) {
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    public void enableChase() {
        chasing=true;
    }
}
