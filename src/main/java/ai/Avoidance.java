/*
 * Keeps a unit near a home point while reacting to the world's target: it returns home when far
 * from it, holds and scans when the target is close, and chases the target when that target is
 * engaged or the unit was already holding. inRange and chasing carry over between calls, so the
 * chase decision depends on earlier frames. setOwner must run before update(dt, focus) and seeds
 * the home point with the unit's mount. setEnabled(false) makes update(dt, focus) return at once.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Avoidance implements Controller {

    private Vehicle2 unit;

    private boolean enabled;
    private boolean inRange;
    private boolean chasing;
    private Vec3 offset;
    private Scanner avoider;
    private WorldRenderer world;
    private VehicleSteering steering;

    public Avoidance() {
        unit=null;
        inRange=false;
        chasing=false;
        offset=new Vec3();
        enabled=true;
        steering=new VehicleSteering(false);
        avoider=new Scanner();
        world=WorldRenderer.getInstance();
    }

    @Override
    public void update() {
        steering.followTarget(offset);
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(!enabled) return;
        Vehicle2 target;
        target=world.getEnvironment().getTarget();
        if(target==null) return;
        float distance;
        // Nothing happens while the focus point is more than 14 away. unit must be set
        // first.
        distance=focus.distanceSquaredTo(unit.getMount());
        if(distance>14f*14f) return;
        distance=target.getMount().distanceSquaredTo(unit.getMount());
        // The cases are tested in order on squared distances. Home more than 5 away resets both
        // flags. A target under 6.5 means hold. Under 8, the unit chases if the target is engaged
        // or inRange is still set, which gives a 6.5 to 8 band where a hold turns into a chase.
        // For example, a target at 7 after holding sets chasing while inRange stays true.
        if(offset.distanceSquaredTo(unit.getMount())>5f*5f) {
            inRange=false;
            chasing=false;
        } else if(distance<6.5f*6.5f) {
            inRange=true;
            chasing=false;
        } else if(distance<8f*8f&&target.isEngaged()) {
            chasing=true;
        } else if(inRange&&distance<8f*8f) {
            chasing=true;
        } else {
            inRange=false;
            chasing=false;
        }
        // While chasing, the Scanner runs before the steering that heads for the target's mount.
        if(chasing) {
            steering.setTarget(target.getMount());
            avoider.update(dt,null);
            steering.update(dt,null);
        } else if(inRange) {
            unit.strafe(0f,0f);
            avoider.update(dt,null);
        } else {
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
        setOffset(mount);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    public void setOffset(Vec3 mount) {
        offset.set(mount);
    }

    @Override
    public void setEnabled(boolean mode) {
        enabled=mode;
    }
}
