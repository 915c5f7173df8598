/*
 * Fires self-propelled missiles from a ship's transform, with at most one in flight. While firing,
 * moveTo waits out the arming delay and cooldown, then launches from the transform origin along
 * local Z or, for overhead launchers, along a normalized (0,-1,1). Each frame it advances the
 * missile, emits a trail and builds a render matrix from the velocity. The missile detonates at
 * its flight-time limit, on a world hit or at ground level, and the overhead flag picks the
 * explosion style. onDrawBack draws the body and an additive exhaust with that matrix.
 */
package app.camera;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.audio.UpdateThrottle;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class MissileEffect extends RenderFlags implements Effect, Triggerable {
    private Ship owner;
    private Matrix4 transform, headingTransform=new Matrix4(), steerTransform=new Matrix4(), missileMatrix=new Matrix4();
    private boolean firing=false, inFlight=false, overhead, shortReload;
    /**
     * cooldown and armTimer are in milliseconds. flightTime grows by delta*0.03, so its limit of
     * 30 is reached after 1000 ms.
     */
    private float cooldown=0, flightTime=0, armTimer=0, armDelay;
    private Texture glowSprite;
    private MeshBuffer missileSprite, exhaustSprite;
    private WorldRenderer world;
    private Vec3 missilePosition=new Vec3(0, 100, 0);
    private Direction velocity=new Direction(), launchDirection=new Direction(),
            steerDirection=new Direction(), sideDirection=new Direction();
    private EffectManager audio;
    private SoundEffect launchSound;
    private Sphere boundingSphere;
    private UpdateThrottle trail=new UpdateThrottle();


    public MissileEffect(Ship sps, Matrix4 tf, float _armDelay, boolean _overhead, boolean _shortReload){
        super();
        owner=sps;
        transform=tf;
        overhead=_overhead;
        shortReload=_shortReload;
        glowSprite=ModelCache.getInstance().load("particles/part1");
        missileSprite=BufferPool.getInstance().getMesh("particles/missile");
        exhaustSprite=BufferPool.getInstance().getMesh("particles/mexhaust");
        world=WorldRenderer.getInstance();
        audio=EffectManager.getInstance();
        armDelay=_armDelay;
        // An overhead launcher fires 45 degrees downward from its local Z axis.
        if(overhead) {
            launchDirection.set(new Vec3(0, -1, 1));
            launchDirection.normalize();
        } else launchDirection.set(Direction.DIR_Z);
        boundingSphere=new Sphere(0, 0, 0, 7.0f);
        // Only non-overhead launchers create a launch sound. Otherwise launchSound stays null,
        // which the launch code checks for.
        if(!overhead) launchSound=SoundManager.getInstance().createOneShot("audio/missile");
    }

    /**
     * The inFlight guard makes later calls in the same frame do nothing. A position below ground
     * is clamped to y=0 so that the explosion sits on the ground.
     */
    private final void detonate(){
        if(inFlight){
            inFlight=false;
            flightTime=0;
            if(missilePosition.getY()<0) missilePosition.setY(0);
            if(overhead) audio.drawExplosion(missilePosition, true); else audio.drawRotatingExplosion(missilePosition);
        };
    }

    @Override
    public final void moveTo(float delta, Vec3 pos){
        if(cooldown>0) cooldown-=delta;
        if(firing && !inFlight){
            if(armTimer<=armDelay) armTimer+=delta;
            if(cooldown<=0 && armTimer>armDelay){
                transform.transformVector(missilePosition, Vec3.ZERO);        // fire from weapon location
                boundingSphere.translate(missilePosition);
                transform.transformVector(velocity, launchDirection);    // fire in weapon direction
                inFlight=true;
                if(launchSound!=null) launchSound.play(missilePosition);
                // Overhead and short-reload launchers wait 500 ms between launches, and others
                // wait 1000 ms, counted from launch.
                if(overhead || shortReload) cooldown=500; else cooldown=1000;
                armTimer=0;
                trail.reset();
            }
        }

        if(inFlight){
            // At 16 ms, m=0.48, so the missile moves 0.48 times its velocity and flightTime grows
            // by 0.48.
            float m=delta*0.03f;
            flightTime+=m;
            if(flightTime>30) detonate();
            missilePosition.translate(velocity.getX()*m, velocity.getY()*m, velocity.getZ()*m);
            boundingSphere.translate(missilePosition);
            trail.emitIfDue(missilePosition, flightTime);

            if(world.trySteer(owner, WeaponType.MISSILE, missilePosition, 0.5f)){
                detonate();
            } else if(missilePosition.getY()<=0){
                detonate();
            } else {
                // The code picks as a helper axis whichever of world X and Y the velocity is less
                // aligned with, then derives the side axis and renormalizes the velocity to build
                // the heading rotation.
                float proj2x=Math.abs(velocity.dot(Direction.DIR_X)), proj2y=Math.abs(velocity.dot(Direction.DIR_Y));
                if(proj2y>proj2x) steerDirection.set(Direction.DIR_X); else steerDirection.set(Direction.DIR_Y);
                velocity.cross(sideDirection, steerDirection);
                velocity.normalize();
                sideDirection.cross(steerDirection, velocity);
                headingTransform.setBasis(velocity, steerDirection, sideDirection); // set rotation
                steerTransform.setIdentity();
                steerTransform.translateBy(missilePosition); // set the position last
                steerTransform.multiplyInto(missileMatrix, headingTransform);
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

    @Override
    public final void onDrawBack(GL11 gl){
        // The body is drawn opaque first. The exhaust follows with additive blending and no depth
        // writes.
        if(!inFlight) return;
        gl.glPushMatrix();
        glowSprite.bind(gl);
        missileMatrix.multGL(gl);
        missileSprite.draw(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glDepthMask(false);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        exhaustSprite.draw(gl);
        gl.glDepthMask(true);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
}
