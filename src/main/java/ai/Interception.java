/*
 * Holds a unit at its starting point and lets a near-range Scanner react when the world's target
 * comes close. update(dt, focus) does nothing without a target or while the focus is more than 14
 * away. With the unit within 1 of its start point and the target within 5, it zeroes strafe and
 * scans; otherwise it steers back to the start point. setOwner must run first and fixes the start
 * point at the unit's mount.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Interception implements Controller {

    private Vehicle2 unit;

    private boolean inRange;
    private Vec3 offset;
    private Scanner avoider;
    private WorldRenderer world;
    private VehicleSteering steering;

    public Interception() {
        unit=null;
        inRange=false;
        offset=new Vec3();
        steering=new VehicleSteering(false);
        avoider=new Scanner();
        avoider.setNearRange();
        world=WorldRenderer.getInstance();
    }

    @Override
    public void update() {
        steering.followTarget(offset);
    }

    @Override
    public void update(float dt, Vec3 focus) {
        Vehicle2 target=world.getEnvironment().getTarget();
        if(target==null) return;
        // Nothing happens while the focus point is more than 14 away. unit must be set
        // first.
        float distance=focus.distanceSquaredTo(unit.getMount());
        if(distance>14f*14f) return;
        distance=target.getMount().distanceSquaredTo(unit.getMount());
        // Squared limits are 1.0 for the start point and 25 for the target. A unit pushed 1.5 from
        // its start therefore steers back even with the target beside it.
        if(!(offset.distanceSquaredTo(unit.getMount())>1.0f)&&distance<5f*5f) inRange=true;
        else inRange=false;
        if(inRange) {
            unit.strafe(0f,0f);
            avoider.update(dt,null);
        } else {
            steering.setSlowdown(0.8f);
            steering.setTarget(offset);
            steering.update(dt,null);
        }
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
        steering.setOwner(unit);
        avoider.setOwner(unit);
        Vec3 mount=unit.getMount();
        offset.set(mount);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
