/*
 * Moves a unit along a path through a PathFollower2. When a leader vehicle is set and within 5, it
 * stops the unit and hands control to a Hunt aimed at that leader. The leader check runs only when
 * the countdown timer has run out and then resets it to 100, so the last choice between path
 * following and hunting holds until the next check. setOwner binds both helpers, setLeader also
 * sets the Hunt's focus, and update() switches back to path following.
 */
package ai;

import app.graphics.math.Path;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class Chase implements Controller {

    private Vehicle2 unit;

    private float timer;
    private Hunt hunter;
    private Vehicle2 leader;
    private boolean enabled;
    private boolean arrived;
    private PathFollower2 steering;

    public Chase() {
        unit=null;
        timer=0f;
        arrived=true;
        enabled=true;
        leader=null;
        steering=new PathFollower2();
        hunter=new Hunt();
    }

    @Override
    public void update() {
        steering.update();
        arrived=true;
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(!enabled)	return;
        if(timer>0f) timer-=dt;
        else {
            // Each check clears the unit's engaged flag. A selected leader is dropped together
            // with the Hunt's focus, and the rest of this frame is skipped.
            timer=100f;
            arrived=true;
            unit.setEngaged(false);
            if(leader!=null) {
                if(leader.isSelected()) {
                    leader=null;
                    hunter.setFocus(null);
                    return;
                }
                float distance=leader.getMount().distanceSquaredTo(unit.getMount());
                // Within 5 (squared 25), strafe and steer are zeroed before Hunt takes over.
                // Otherwise, or with no leader, arrived stays true and the path is followed.
                if(distance<5f*5f) {
                    unit.strafe(0f,0f);
                    unit.steer(0f,0f);
                    arrived=false;
                } else arrived=true;
            }
        }
        if(arrived) steering.update(dt,null);
        else hunter.update(dt,null);
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
        steering.setOwner(unit);
        hunter.setOwner(unit);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    public void setPath(Path mode) {
        steering.setDriver(mode);
    }

    @Override
    public void setEnabled(boolean mode) {
        enabled=mode;
    }

    public void setLeader(Vehicle2 value) {
        leader=value;
        hunter.setFocus(leader);
    }

    public Vehicle2 getLeader() {
        return leader;
    }

    /**
     * Sets the Hunt's cooldown to 500, which turns on its timed engage cycle.
     */
    public void resetHunter() {
        hunter.startCooldown();
    }
}
