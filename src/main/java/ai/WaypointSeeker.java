/*
 * Engages a unit while it is within 6 of a waypoint and reports idle once it is more than 40 away.
 * Each update also strafes the unit with -0.5 as the second value. update() clears both the idle
 * and arrived flags, and the waypoint stays at a fresh Vec3 until setWaypoint runs.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class WaypointSeeker implements Controller {

    private Vehicle2 unit;

    private boolean arrived;
    private boolean idle;
    private Vec3 waypoint;

    public WaypointSeeker() {
        unit=null;
        idle=true;
        arrived=false;
        waypoint=new Vec3();
    }

    @Override
    public void update() {
        idle=false;
        arrived=false;
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(waypoint==null||unit==null)	return;
        float distance=waypoint.distanceSquaredTo(unit.getMount());
        // 36 is 6 squared. arrived stays true after the unit leaves that radius, until update()
        // clears it.
        if(distance<36f) {
            unit.setEngaged(true);
            arrived=true;
        } else unit.setEngaged(false);
        unit.strafe(0f,-0.5f);
        distance=waypoint.distanceSquaredTo(unit.getMount());
        // Beyond 40 (squared 1600), all five states are cleared and idle is set; idle is not
        // cleared here when the unit comes back.
        if(distance>40.0f*40f) {
            unit.setStates(false,false,false,false,false);
            idle=true;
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

    public void setWaypoint(Vec3 mount) {
        waypoint.set(mount);
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isArrived() {
        return arrived;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
