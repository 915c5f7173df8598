/*
 * Holds an owner but takes no action on any update and leaves the unit's state untouched.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class IdleBehavior implements Controller {

    private Vehicle2 unit;

    public IdleBehavior() {
        unit=null;
    }

    @Override
    public void update() {
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(unit==null)	return;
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
