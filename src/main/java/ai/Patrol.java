package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Path;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class Patrol implements Controller {

    private Vehicle2 unit;

    private float timer;
    private boolean enabled;
    private boolean patrolling;
    private WorldRenderer world;
    private PathFollower2 pathing;
    private Scanner avoider;

    public Patrol() {
        unit=null;
        timer=0f;
        patrolling=true;
        enabled=true;
        avoider=new Scanner();
        world=WorldRenderer.getInstance();
        pathing=new PathFollower2();
    }

    @Override
    public void update() {
        // Switches back to path following at once.
        pathing.update();
        patrolling=true;
    }

    @Override
    public void update(float dt, Vec3 focus) {
        if(!enabled) return;
        if(timer>0f) timer-=dt;
        else {
            timer=100f;
            Vehicle2 target=world.getEnvironment().getTarget();
            if(target!=null) {
                float dx=target.getMount().distanceSquaredTo(unit.getMount());
                // Squared limit 42.25. Strafe and steer are zeroed only at check time; after that
                // the Scanner acts every frame until the next check.
                if(dx<6.5f*6.5f) {
                    unit.strafe(0f,0f);
                    unit.steer(0f,0f);
                    patrolling=false;
                } else patrolling=true;
            }
        }
        if(patrolling) pathing.update(dt,null);
        else avoider.update(dt,null);
    }

    @Override
    public void setOwner(Vehicle2 actor) {
        unit=actor;
        pathing.setOwner(unit);
        avoider.setOwner(unit);
    }

    @Override
    public Vehicle2 getOwner() {
        return unit;
    }

    public void setPathFilter(Path target) {
        pathing.setDriver(target);
    }

    @Override
    public void setEnabled(boolean mode) {
        enabled=mode;
    }
}
