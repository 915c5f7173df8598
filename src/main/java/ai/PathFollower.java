package ai;

import app.graphics.math.Path;
import app.graphics.math.PathCursor;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class PathFollower implements Controller {

    private Vehicle2 unit;

    private Path route;
    private BulletSystem manager;
    private CameraRig sensor;
    private PathCursor cursor;
    private VehicleSteering steering;

    private float timer;
    private boolean active;

    public PathFollower(BulletSystem pathManager,CameraRig scanner) {
        unit=null;
        route=null;
        active=false;
        // The timer starts above 100, so the first active update runs the retire-or-advance check
        // at once.
        timer=10000f;
        cursor=new PathCursor();
        steering=new VehicleSteering(true);
        manager=pathManager;
        sensor=scanner;
    }

    @Override
    public void update() {
    }

    // places the cursor dt along the path and aims at the point one step further on
    public void steerAlongPath(float dt) {
        // Records the point dt along the path in cx and cz before moving one step further, since
        // the heading is taken between those two points.
        route.startCursor(cursor);
        route.advanceCursor(cursor,dt);
        float cx=cursor.getPoint().getX();
        float cz=cursor.getPoint().getZ();
        route.advanceCursor(cursor,1f);
        steering.setTarget(cursor.getPoint());
        float look=(float)Math.atan2(cursor.getPoint().getZ()-cz,cursor.getPoint().getX()-cx);
        float angle=-90f-look*180f/(float)Math.PI;
        steering.setThrottle(angle);
        steering.followTarget(cursor.getPoint());
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(dt<=0f) return;
        if(!active||route==null||unit==null) return;
        timer+=dt;
        if(timer>100f) {
            timer=0f;
            unit.setEngaged(false);
            // Retires when the cursor is finished or the sensor is more than 15 (squared 225) from
            // the unit.
            if(cursor.isFinished()||sensor.distanceSquaredTo(unit.getMount())>15f*15f) {
                unit.setStates(false,false,false,false,false);
                route=null;
                manager.addBullet(this);
            } else {
                // Each pass sets the steering target to the cursor point and moves the cursor on
                // by 1. setTarget recomputes arrival, so the loop stops at the first point not
                // within 1 of the unit, or at the path end.
                while(steering.isArrived()&&!cursor.isFinished()) {
                    steering.setTarget(cursor.getPoint());
                    route.advanceCursor(cursor,1f);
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
        route=path;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            active=true;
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
