/*
 * Fires one shell at a time from a ship's transform, with at least 2000 ms between shots, and
 * draws no projectile of its own. While a shell is pending, moveTo only counts down flightTimer
 * and then detonates at the precomputed impact point. A new shot is taken only when no shell is
 * pending, the reload has expired and firing is on. The impact point and delay come from the
 * world's placeObject result along the transform's local Z axis.
 */
package app.camera;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

import com.telrafen.mission.Vehicle;

public final class CannonEffect extends RenderFlags implements Effect, Triggerable{
    private static final float RELOAD_INTERVAL=2000;

    private Sphere boundingSphere;
    private Ship owner=null;
    private Matrix4 transform;
    /**
     * Both timers are in milliseconds and count down toward zero.
     */
    private float reloadTimer=0, flightTimer=0;
    private boolean firing=false;
    private Vec3 aimMatrix=new Vec3(), shellMatrix=new Vec3();
    private Direction aimOffset=new Direction();
    private WorldRenderer world;
    private SoundEffect fireSound;


    public CannonEffect(Ship sps, Matrix4 tf){
        owner=sps;
        transform=tf;
        world=WorldRenderer.getInstance();
        boundingSphere=new Sphere(0, 0, 0, 7.0f);
        fireSound= SoundManager.getInstance().createOneShot("audio/cannon");
    }


    @Override
    public final void moveTo(float delta, Vec3 pos){
        if(reloadTimer>0) reloadTimer-=delta;
        // While a shell is in flight the method returns early. This keeps a second shell from
        // starting before the first detonates, though the reload keeps running.
        if(flightTimer>0){
            flightTimer-=delta;
            if(flightTimer<=0){
                EffectManager.getInstance().drawBigExplosion(shellMatrix, true);
                world.collideStep(owner, WeaponType.CANNON, shellMatrix, 1.2f);
            }
            return;
        }
        if(reloadTimer<=0){
            if(firing){
                // The reload starts before the hit test, so a shot that returns result 2 still
                // costs a full reload.
                reloadTimer=RELOAD_INTERVAL;
                transform.transformVector(aimMatrix, Vec3.ZERO);
                transform.transformVector(aimOffset, Direction.DIR_Z);

                boundingSphere.translate(aimMatrix);
                fireSound.play(aimMatrix);
                int hit=world.placeObject(owner, WeaponType.CANNON, aimMatrix, aimOffset, 5.0f);
                if(hit==2) return;
                // With a maximum range of 20, a zero result puts the impact point 19.5 units ahead
                // with a 1000 ms delay. Any other result puts it 4 units ahead with a 200 ms
                // delay.
                if(hit==0){
                    aimOffset.scale(world.getMaxRange()-0.5f);
                    flightTimer=50f*world.getMaxRange();
                } else {
                    aimOffset.scale(4);
                    flightTimer=1200f/6f;
                }
                // The impact point is the origin plus the scaled aim offset. The muzzle effect
                // between these two steps reads the transform, not shellMatrix.
                shellMatrix.set(aimMatrix);
                EffectManager.getInstance().drawTankFiring(transform);
                shellMatrix.add(aimOffset);
            }
        }
        return;
    }

    @Override
    public final Mover getTurret(){ return this; }


    @Override
    public final Ship getGun(){ return null; }


    /****									Triggerable									****/
    @Override
    public final void setFiring(boolean b){ firing=b; }

    @Override
    public Effect getHull() { return this; }
    
    @Override
    public Target getEngine() { return null; }
    
    @Override
    public Combatant getSensor() { return null; }
    
    @Override
    public Vehicle getCrew() { return null; }

    @Override
    public boolean isAlive(){ return false; }

    @Override
    public Bounds getArea() {
        return boundingSphere;
    }
}
