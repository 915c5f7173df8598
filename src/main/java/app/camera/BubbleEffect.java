/*
 * Simulates a slow homing bubble fired from a ship's transform. While firing, moveTo waits out a
 * settle delay and a reload cooldown, then releases the bubble at the transform origin, heading
 * along local Z toward a point 15 units ahead that is jittered sideways and raised to height 12.
 * Each frame the velocity blends toward that target, the bubble advances and leaves a trail, and
 * it pops on timeout, below y=0, near the target, or when the world reports a hit. pop shows an
 * explosion and runs the world collision step. onDrawBack draws the bubble using the matrix that
 * moveTo builds.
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
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class BubbleEffect extends RenderFlags implements Effect, Triggerable {
    /**
     * Milliseconds between releases. The constructor copies this value into releaseDelay.
     */
    private static final float RELOAD_INTERVAL=2000;

    private Matrix4 bubbleTransform=new Matrix4(), bubbleRotation=new Matrix4(),
            motionTransform=new Matrix4();
    private Ship owner;
    private Matrix4 ownerTransform;
    private boolean firing=false, bubbleActive=false;
    /**
     * age counts scaled time since release (delta*0.02). settleTimer counts milliseconds spent
     * waiting to release. releaseCooldown counts down the milliseconds until the next release is
     * allowed.
     */
    private float age=0, settleTimer=0, settleTime=0, releaseCooldown=0, releaseDelay;
    private Texture bubbleSprite;
    private MeshBuffer shineSprite;
    private WorldRenderer world;
    private Vec3 bubbleMatrix=new Vec3(), targetMatrix=new Vec3();
    private Direction bubbleVelocity=new Direction(), drift=new Direction(), normal=new Direction(), heading=new Direction();
    private Sphere boundingSphere;
    private EffectManager audio;
    private SoundEffect bubbleSound;
    private UpdateThrottle trail=new UpdateThrottle();


    public BubbleEffect(Ship sps, Matrix4 tf){
        super();
        owner=sps;
        ownerTransform=tf;
        bubbleSprite=ModelCache.getInstance().load("particles/part1");
        shineSprite=BufferPool.getInstance().getMesh("particles/bubble3");
        world=WorldRenderer.getInstance();
        audio=EffectManager.getInstance();
        settleTime=0;
        boundingSphere=new Sphere(0, 0, 0, 7.0f);
        releaseDelay=RELOAD_INTERVAL;
        bubbleSound=SoundManager.getInstance().createOneShot("audio/bubble");
    }


    /**
     * The bubbleActive guard makes a second call in the same frame do nothing. The bubble is
     * cleared first, then the explosion and collision step run at its last position with 1.5 as
     * the last argument.
     */
    private final void pop(){
        if(bubbleActive){
            bubbleActive=false;
            age=0;
            audio.drawBigExplosion(bubbleMatrix, true);
            world.collideStep(owner, WeaponType.BUBBLE, bubbleMatrix, 1.5f);
        }
    }

    @Override
    public final void moveTo(float delta, Vec3 pos){
        float time, speedFactor=0.003f;

        // The cooldown counts down every frame, whether or not the weapon is firing and whether or
        // not a bubble is out.
        if(releaseCooldown>0) releaseCooldown-=delta;
        if(firing && !bubbleActive){
            if(settleTimer<=settleTime) settleTimer+=delta;  // delay before release
            if(releaseCooldown<=0 && settleTimer>settleTime){
                ownerTransform.transformVector(bubbleMatrix, Vec3.ZERO);
                ownerTransform.transformVector(bubbleVelocity, Direction.DIR_Z);
                ownerTransform.transformVector(targetMatrix, Direction.DIR_Z);
                targetMatrix.scale(15); // target lies 15 units ahead of the bubble
                targetMatrix.add(bubbleMatrix);
                // randomize the target sideways and lift it to height 12
                targetMatrix.set(targetMatrix.getX()+(1-RandomTable.nextValue()*2)*0.5f,
                        12, targetMatrix.getZ()+(1-RandomTable.nextValue()*2)*0.5f);
                bubbleActive=true;
                bubbleSound.play(bubbleMatrix);
                // The cooldown starts at release, so the next bubble waits 2000 ms from this
                // launch, not from the pop.
                releaseCooldown=releaseDelay;
                settleTimer=0;
                trail.reset();
            }
        }
        if(bubbleActive){
            heading.set(targetMatrix);
            heading.subtract(bubbleMatrix);
            heading.normalize();
            // This is the steering blend. At 16 ms, time=0.048, so the velocity keeps 95.2% of
            // itself and gains 4.8% of the unit heading toward the target.
            time=delta*speedFactor;
            bubbleVelocity.set(heading.getX()*time+(bubbleVelocity.getX()*(1.0f-time)),
                    heading.getY()*time+(bubbleVelocity.getY()*(1.0f-time)),
                    heading.getZ()*time+(bubbleVelocity.getZ()*(1.0f-time)));
            // Position and age use a separate scale. At 16 ms, time=0.32, so the age limit of 15
            // is reached after about 750 ms of flight.
            time=delta*0.02f;
            age+=time;
            // A timeout pop ends the frame, so the hit test below cannot damage a second time.
            if(age>15f) {
                pop();
                return;
            }

            bubbleMatrix.translate(bubbleVelocity.getX()*time, bubbleVelocity.getY()*time,
                    bubbleVelocity.getZ()*time);
            trail.emitIfDue(bubbleMatrix, age);
            if(bubbleMatrix.getY()<0) {
                pop();
            } else {
                // A squared distance below 0.25 means the bubble is within 0.5 units of its
                // target.
                if(targetMatrix.distanceSquaredTo(bubbleMatrix)<0.25f) {
                    pop();
                } else {
                    boundingSphere.translate(bubbleMatrix);
                    // A true result from the world ends the bubble in a pop at its current
                    // position.
                    if(world.trySteer(owner, WeaponType.BUBBLE, bubbleMatrix, 1.0f)){
                        pop();
                    } else {
                        // The code picks as a helper axis whichever of world X and Y the velocity
                        // is less aligned with, so that the cross products below avoid a
                        // near-parallel pair. It then rebuilds the other two axes from the helper
                        // and the velocity. Normalizing here also resets the flight velocity to
                        // unit length every frame.
                        float projx=Math.abs(bubbleVelocity.dot(Direction.DIR_X)), projy=Math.abs(bubbleVelocity.dot(Direction.DIR_Y));
                        if(projy>projx) drift.set(Direction.DIR_X); else drift.set(Direction.DIR_Y);
                        bubbleVelocity.cross(normal, drift);
                        bubbleVelocity.normalize();
                        normal.cross(drift, bubbleVelocity);
                        bubbleRotation.setBasis(bubbleVelocity, drift, normal);
                        motionTransform.setIdentity();
                        motionTransform.translateBy(bubbleMatrix);
                        // The mesh is rotated into the velocity frame and then placed at the
                        // bubble position.
                        motionTransform.multiplyInto(bubbleTransform, bubbleRotation);
                    }
                }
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

    /**
     * The shine mesh is drawn twice with the same transform, first alpha-blended and then
     * additive. The blend function is set back to standard alpha before blending is disabled.
     */
    @Override
    public final void onDrawBack(GL11 gl){
        if(!bubbleActive) return;
        gl.glPushMatrix();
        bubbleSprite.bind(gl);
        bubbleTransform.multGL(gl);
        gl.glDepthMask(false);
        gl.glEnable(GL10.GL_BLEND);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        shineSprite.draw(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        shineSprite.draw(gl);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glDisable(GL10.GL_BLEND);
        gl.glDepthMask(true);
        gl.glPopMatrix();
    }

}
