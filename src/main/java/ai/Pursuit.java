/*
 * Keeps a unit at the point where it stood when setOwner ran. Once the world's target is within 5
 * and the unit is within 1 of that point, it zeroes strafe and lets a far-range Scanner aim and
 * engage. Otherwise it steers back to the point with slowdown 0.8. Nothing runs without a target
 * or while the focus is more than 14 away.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Pursuit implements Controller {

    private Vehicle2 unit;

    private boolean inRange;
    private Vec3 offset;
    private Scanner avoider;
    private WorldRenderer world;
    private VehicleSteering steering;

    public Pursuit() {
        unit=null;
        inRange=false;
        offset=new Vec3();
        steering=new VehicleSteering(false);
        avoider=new Scanner();
        // With only the far range set, the Scanner's in-cone cycle switches driving rather than
        // visibility.
        avoider.setFarRange();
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
        // Nothing happens while the focus point is more than 14 from the unit.
        // The unit must be set first.
        float distance=focus.distanceSquaredTo(unit.getMount());
        if(distance>14f*14f) return;
        distance=target.getMount().distanceSquaredTo(unit.getMount());
        // Squared limits: within 1 of the home point and under 25 to the target; failing either
        // sends the unit back home.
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
