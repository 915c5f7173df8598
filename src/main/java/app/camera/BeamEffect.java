/*
 * Drives a continuous beam weapon mounted on a ship's transform. While firing, moveTo re-aims the
 * beam at intervals from the transform origin along its local Z axis, asks the world renderer how
 * far the beam reaches, and keeps a looping positional sound playing. onDrawBack then draws the
 * beam as two scrolling, additively blended passes of one stretched mesh. setFiring is the only
 * switch, and moveTo must run before onDrawBack so that beamLength and scrollTime are current.
 * When firing stops, moveTo resets the length, scroll and timer so the next burst re-aims at once.
 */
package app.camera;

import app.audio.AttenuatedSound;
import app.audio.SoundManager;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.GlColor;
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

public final class BeamEffect extends RenderFlags implements Effect, Triggerable{
    /**
     * Milliseconds between re-aims. moveTo compares the delta it has accumulated in frameTimer
     * against this value.
     */
    private static final float FLASH_INTERVAL=150.0f;

    private Sphere boundingSphere;
    private Ship owner;
    private Matrix4 transform;
    private boolean firing=false;
    private Texture beamSprite;
    private MeshBuffer transferSprite;
    /**
     * frameTimer counts milliseconds since the last re-aim. scrollTime counts seconds and drives
     * the texture scroll. beamLength is the drawn length along local Z and changes only on a
     * re-aim.
     */
    private float frameTimer=0, scrollTime=10000f, beamLength=0, beamWidth, maxLength;
    /**
     * beamMatrix holds the world-space origin of the beam. tipMatrix holds its far end and is used
     * only for the ground clip.
     */
    private Vec3 beamMatrix=new Vec3(), tipMatrix=new Vec3();
    private Direction beamOffset=new Direction();
    private WorldRenderer world;
    private AttenuatedSound beamSound;


    public BeamEffect(Ship sps, Matrix4 tf){
        super();
        owner=sps;
        transform=tf;
        beamWidth=1;
        beamSprite=ModelCache.getInstance().load("particles/part2");
        transferSprite=BufferPool.getInstance().getMesh("particles/transfer");
        world=WorldRenderer.getInstance();
        boundingSphere=new Sphere(0, 0, 0, 15.0f);
        beamSound=SoundManager.getInstance().createAttenuatedSound("audio/beam", 4967.0f);
        maxLength=15.0f;
    }


    @Override
    public final void moveTo(float delta, Vec3 pos){
        if(!firing) {
            beamLength=0;
            scrollTime=0f;
            // Starting above FLASH_INTERVAL makes the first firing frame re-aim immediately
            // instead of waiting 150 ms.
            frameTimer=1000;
            beamSound.stop();
            return;
        }
        // delta arrives in milliseconds, and the scroll runs in seconds.
        scrollTime+=delta/1000.0f;
        frameTimer+=delta;
        if(frameTimer>FLASH_INTERVAL){
            frameTimer=0;
            transform.transformVector(beamMatrix, Vec3.ZERO);
            transform.transformVector(beamOffset, Direction.DIR_Z);
            boundingSphere.translate(beamMatrix);
            // A result of zero stretches the beam to the world's maximum range. Any other result
            // keeps it at maxLength.
            int hit=world.placeObject(owner, WeaponType.BEAM, beamMatrix, beamOffset, maxLength);
            if(hit==0) {
                beamLength=world.getMaxRange();
            } else {
                beamLength=maxLength;
            }
            tipMatrix.set(beamOffset);
            tipMatrix.scale(beamLength);
            tipMatrix.add(beamMatrix); // beam tip
            if(tipMatrix.getY()<0){ // clip the beam at ground level
                // This uses similar triangles. With the origin at y=3 and an unclipped tip at y=-1
                // over length 15, the length becomes 15*3/(3-(-1)) = 11.25, so the beam ends where
                // it crosses y=0.
                beamLength=beamLength*beamMatrix.getY()/(beamMatrix.getY()-tipMatrix.getY());
            }
            // The beam is shortened by 0.2 after every re-aim, whether or not it was clipped.
            beamLength-=0.2f;
        }
        // This runs on every firing frame, not only on a re-aim, and uses the latest origin.
        beamSound.start(beamMatrix, 1.0f, 1.0f);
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
     * Nothing is drawn unless firing. The texture matrix shifts U by scrollTime and repeats the
     * texture beamLength times, while the modelview stretches the mesh to beamLength along Z, so
     * the texture density stays the same as the beam changes length. The second pass scrolls twice
     * as fast at half alpha over the first.
     */
    @Override
    public final void onDrawBack(GL11 gl){
        if(!firing) return;
        gl.glPushMatrix();
        gl.glEnable(GL10.GL_BLEND);
        gl.glDepthMask(false);
        beamSprite.bind(gl);
        transform.multGL(gl);
        gl.glColor4f(1, 1, 1, 1);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(scrollTime, 0, 0);
        gl.glScalef(beamLength, 1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glScalef(beamWidth, beamWidth, beamLength);
        gl.glColor4f(1, 1, 1, 1);
        transferSprite.draw(gl);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(scrollTime*2, 0, 0);
        gl.glScalef(beamLength, 1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glColor4f(1, 1, 1, 0.5f);
        transferSprite.draw(gl);

        GlColor.applyColor(gl);
        gl.glPopMatrix();
        gl.glDepthMask(true);
        gl.glDisable(GL10.GL_BLEND);


        // glPopMatrix above restored only the modelview stack, so the texture matrix is reset
        // here. Without this reset, later draws would inherit the scroll and repeat.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        GlColor.applyColor(gl);
    }

}
