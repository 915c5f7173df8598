/*
 * Runs a rapid-fire gun from a ship's transform. While firing, moveTo shoots every 150 ms from the
 * transform origin along local Z with a small random deflection, asks the world to resolve the
 * shot within range, and keeps a looping sound going. Each shot also rolls new spin, size and
 * flare values, which onDrawBack uses to draw a muzzle flash during the first 100 ms of each
 * cycle. Setting elapsed to 10000 both hides the flash and makes the next firing frame shoot at
 * once.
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

public final class GatlingEffect extends RenderFlags implements Effect, Triggerable {
    private static final float FLASH_INTERVAL = 150.0f;
    private static final float MUZZLE_FLASH_TIME = 100.0f;
    /**
     * This is the default shot range and also the fixed bounding-sphere radius. The constructor's
     * range argument replaces only the range.
     */
    private static final float DEFAULT_RANGE = 7.0f;

    private Direction jitter=new Direction();
    private Sphere boundingSphere;
    private Ship owner;
    private Vec3 muzzleDirection=new Vec3();
    private Matrix4 transform;
    /**
     * elapsed holds milliseconds since the last shot. spinAngle, spinRate and flareGrowth are
     * rolled once per shot and used only for drawing.
     */
    private float scale, elapsed, spinAngle, spinRate, flareGrowth, range=DEFAULT_RANGE;
    private Texture sparkSprite;
    private MeshBuffer fireSprite, smokeSprite;
    private WorldRenderer world;
    private AttenuatedSound gunSound;
    private boolean firing=false;

    public GatlingEffect(Ship sps, Matrix4 tf, float _scale, float _range){
        super();
        range=_range;
        elapsed=10000;
        owner=sps;
        transform=tf;
        scale=_scale;
        sparkSprite=ModelCache.getInstance().load("particles/part1");
        fireSprite=BufferPool.getInstance().getMesh("particles/fire1");
        smokeSprite=BufferPool.getInstance().getMesh("particles/fire2");
        world=WorldRenderer.getInstance();
        boundingSphere=new Sphere(0, 0, 0, DEFAULT_RANGE);
        gunSound=SoundManager.getInstance().createAttenuatedSound("audio/gatling", 1891.0f);
    }


    @Override
    public final void moveTo(float delta, Vec3 pos){
        if(!firing) {
            elapsed=10000;
            gunSound.stop();
            return;
        }

        int hit;
        elapsed+=delta;
        if(elapsed>FLASH_INTERVAL){
            elapsed=0;
            // If nextValue returns 0.5, the angle is 0 degrees, the rate is (0.2+0.5)/4 = 0.175,
            // and the flare growth is 0.5/2/4 = 0.0625.
            spinAngle=(RandomTable.nextValue()*2-1)*40.0f;
            spinRate=(0.2f+RandomTable.nextValue())/4.0f;
            flareGrowth=RandomTable.nextValue()/2.0f/4.0f;
            // Each deflection component is (2v-1)*0.05, and it is added to the aim direction
            // before the hit test.
            float a = (RandomTable.nextValue()*2-1)*0.05f;
            float b = (RandomTable.nextValue()*2-1)*0.05f;
            float c = (RandomTable.nextValue()*2-1)*0.05f;
            transform.transformVector(muzzleDirection, Vec3.ZERO);
            transform.transformVector(jitter, Direction.DIR_Z);
            jitter.translate(a, b, c);
            boundingSphere.translate(muzzleDirection);
            hit=world.placeObject(owner, WeaponType.GATLING, muzzleDirection, jitter, range);
            // A result of 2 silences the gun and hides the flash, and it lets the next firing
            // frame shoot without waiting.
            if(hit==2) {
                elapsed=10000;
                gunSound.stop();
            } else {
                gunSound.start(muzzleDirection, 1.0f, 1.0f);
            }
        }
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
        // The flash shows only for the first 100 ms after a shot. After that, or once elapsed is
        // set to 10000, nothing is drawn.
        if(elapsed<MUZZLE_FLASH_TIME){
            gl.glPushMatrix();
            gl.glEnable(GL10.GL_BLEND);
            gl.glDepthMask(false);
            sparkSprite.bind(gl);

            transform.multGL(gl);
            gl.glScalef(scale, scale, scale);

            // ratio runs from 0 to 1 across the flash. With spinRate 0.175 at ratio 0.5, the fire
            // mesh is scaled to 0.05+0.0875 = 0.1375 of the gun scale.
            float ratio=elapsed/MUZZLE_FLASH_TIME;

            float s2=0.05f+spinRate*ratio;
            gl.glPushMatrix();
            gl.glScalef(s2, s2, s2);
            gl.glRotatef(spinAngle, 0, 0, 1);

            // The fire mesh is drawn twice, first alpha-blended for its body and then additive for
            // its glow.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            fireSprite.draw(gl);

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            fireSprite.draw(gl);

            gl.glPopMatrix();

            if(elapsed>MUZZLE_FLASH_TIME/4.0f && elapsed<MUZZLE_FLASH_TIME*3/4.0f) {  // second flare in the middle half of the flash
                gl.glPushMatrix();

                // Between ratios 0.25 and 0.75, the smoke mesh grows from 0.175 by flareGrowth
                // times ratio and is rotated opposite to the fire mesh.
                float s3 = ratio*flareGrowth + 0.175f;
                gl.glScalef(s3, s3, s3);

                gl.glRotatef(-spinAngle, 0, 0, 1);

                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                smokeSprite.draw(gl);

                gl.glPopMatrix();
            }

            gl.glDepthMask(true);
            gl.glDisable(GL10.GL_BLEND);

            gl.glPopMatrix();
        }
    }

}
