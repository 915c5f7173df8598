package ai;

import app.graphics.math.Path;
import app.graphics.math.PathCursor;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Drives the unit along a Path with a cursor. It hands itself back to the PathManager once the
 * path ends or the unit is more than 15 from the sensor.
 */
public final class PathFollower implements Controller {

    private Vehicle2 unit;

    private Path target;
    private BulletSystem trail;
    private CameraRig world;
    private PathCursor path;
    private VehicleSteering steering;

    private float timer;
    private boolean active;

    public PathFollower(BulletSystem route,CameraRig scanner) {
        unit=null;
        target=null;
        active=false;
        // This starts above the 100 threshold, so the first update runs the path check at once.
        timer=10000f;
        path=new PathCursor();
        steering=new VehicleSteering(true);
        trail=route;
        world=scanner;
    }

    @Override
    public void update() {
    }

    // places the cursor dt along the path and aims at the point one step further on
    public void steerAlongPath(float dt) {
        target.startCursor(path);
        target.advanceCursor(path,dt);
        float cx=path.getPoint().getX();
        float cz=path.getPoint().getZ();
        target.advanceCursor(path,1f);
        steering.setTarget(path.getPoint());
        // This is the heading from the point at dt to the point one step further on. For a step
        // along +X, look is 0, so angle is -90.
        float look=(float)Math.atan2(path.getPoint().getZ()-cz,path.getPoint().getX()-cx);
        float angle=-90f-look*180f/(float)Math.PI;
        steering.setThrottle(angle);
        steering.followTarget(path.getPoint());
    }

    @Override
    public void update(float dt, Vec3 focus) {
        // Zero or negative steps are ignored, so the timer never runs backwards.
        if(dt<=0f) return;
        if(!active||target==null||unit==null) return;
        timer+=dt;
        // The path check runs once per 100 of summed dt, while steering updates on every call.
        if(timer>100f) {
            timer=0f;
            unit.setEngaged(false);
            if(path.isFinished()||world.distanceSquaredTo(unit.getMount())>15f*15f) {
                unit.setStates(false,false,false,false,false);
                target=null;
                trail.addBullet(this);
            } else {
                // Skips every point the steering already counts as reached, so bunched points are
                // passed in one check.
                while(steering.isArrived()&&!path.isFinished()) {
                    steering.setTarget(path.getPoint());
                    target.advanceCursor(path,1f);
                }
            }
        }
        steering.update(dt,null);
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
        steering.setOwner(unit);
        unit.setStates(false,false,false,false,false);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    public void setTarget(Path path) {
        target=path;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            active=true;
            // setUnit must come first, because unit is used here without a null check.
            unit.setStates(true,true,false,true,true);
        } else {
            active=false;
            unit.setStates(false,false,false,false,false);
            unit.setEngaged(false);
            unit.setVisible(false);
            unit.setDriving(false);
        }
    }
}
