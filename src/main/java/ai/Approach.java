/*
 * Drives a unit toward a stored destination point and holds it there once the world's target is
 * near. update(dt, focus) does nothing until a target exists and the focus point is within 14 of
 * the unit. It then either zeroes the unit's strafe and hands control to a Scanner, or steers
 * toward the destination through a VehicleSteering. setOwner must run before update(dt, focus),
 * since it binds both helpers and seeds the destination with the unit's current mount.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Approach implements Controller {

    private Vehicle2 unit;

    private boolean arrived;
    private Vec3 offset;
    private Scanner avoider;
    private WorldRenderer world;
    private VehicleSteering steering;

    public Approach() {
        unit=null;
        arrived=false;
        offset=new Vec3();
        steering=new VehicleSteering(false);
        avoider=new Scanner();
        world=WorldRenderer.getInstance();
    }

    @Override
    public void update() {
        // Points the unit itself at the destination through the steering helper.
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
        // Arrival needs the destination within 1 (squared at most 1) and the target under 7
        // (squared under 49); a target at squared distance 50 keeps the unit steering.
        if(!(offset.distanceSquaredTo(unit.getMount())>1.0f)&&distance<7f*7f) arrived=true;
        else arrived=false;
        if(arrived) {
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
        setDestination(mount);
    }

    public void setDestination(Vec3 mount) {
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
