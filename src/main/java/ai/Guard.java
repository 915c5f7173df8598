/*
 * Sets the unit's engaged flag from its distance to the world's target on each update: engaged
 * within 15, not engaged beyond it. With no owner or no target it does nothing and leaves the flag
 * as it was.
 */
package ai;

import app.graphics.math.Vec3;
import app.engine.WorldRenderer;
import app.units.Vehicle2;

public final class Guard implements Controller {

    private Vehicle2 unit;

    private Vec3 pos;
    private CameraRig world;

    public Guard() {
        unit=null;
        world=WorldRenderer.getInstance().getEnvironment();
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(unit==null)	return;
        pos=unit.getMount();
        Vehicle2 target=world.getTarget();
        if(target!=null) {
            Vec3 mount=target.getMount();
            float dx=pos.distanceSquaredTo(mount);
            // The squared distance is compared with 225, so a target exactly 15 away still counts
            // as engaged.
            if(dx>15f*15f) unit.setEngaged(false);
            else unit.setEngaged(true);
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

    @Override
    public void setEnabled(boolean enabled) {
    }
}
