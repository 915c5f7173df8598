/*
 * Sprays water from a ship's transform using a fixed pool of 15 particle streams that share one
 * emitter. applyWind sets the spawn position and velocity from the transform plus a wind vector.
 * moveTo updates every stream and runs a world hit test for each live, unlaunched stream early in
 * its life. While firing, moveTo also spawns into the first finished stream whenever its timer
 * passes 80 ms. onDrawBack draws all streams relative to the environment camera.
 */
package app.camera;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.ModelCache;
import app.graphics.ParticleEmitter;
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

public final class WaterJetEffect extends RenderFlags implements Effect, Triggerable {
    private Sphere boundingSphere;
    private Ship owner;
    private Matrix4 transform=new Matrix4();
    private boolean firing=false;
    private Texture spraySprite;
    /**
     * Starting at 10000 makes the first firing frame spawn a stream at once.
     */
    private float fireTimer=10000;
    private Vec3 spawnPosition=new Vec3();
    private Direction spawnVelocity=new Direction();
    /**
     * This is a fixed pool. A stream is reused once isFinished reports true.
     */
    private FlameStream[] jets=new FlameStream[15];
    private WorldRenderer world;


    public WaterJetEffect(Ship sps, Matrix4 tf){
        super();
        transform=tf;

        // All 15 streams share this one emitter configuration, which is loaded and set to additive
        // once.
        ParticleEmitter pe=new ParticleEmitter();
        pe.load("particles/waterjet");
        pe.setAdditive();

        for(int i=0; i<jets.length; i++) {
            Direction wind = new Direction(0, 0, 0);
            jets[i] = new FlameStream(pe);
        }

        spraySprite=ModelCache.getInstance().load("particles/part1");
        boundingSphere=new Sphere(0, 0, 0, 7.0f);
        world=WorldRenderer.getInstance();
        owner=sps;
    }


    @Override
    public final void moveTo(float delta, Vec3 pos){
        for(int i=0; i<jets.length; i++) {
            FlameStream fs = jets[i];
            fs.update(delta);
            if(!fs.isFinished()) {
                Vec3 mo = fs.getPosition();
                // Hit tests run only while a stream's lifetime is below 0.8.
                if (fs.getLifetime() + 0.2f < 1.0f) {
                    if(!fs.isLaunched()) {
                        world.trySteer(owner, WeaponType.WATER, mo, 0.5f);
                    }
                }
            }
        }

        if(!firing) {
            fireTimer=10000;
        } else {
            fireTimer+=delta;
            if (fireTimer > 80.0f) {
                // At most one stream spawns per interval. If all 15 are live, nothing spawns, but
                // the timer still restarts.
                for(FlameStream fs : jets) {
                    if(fs.isFinished()){
                        fs.spawn(spawnPosition, spawnVelocity);
                        break;
                    }
                }
                // Restarting at a random offset rather than zero varies the spacing between
                // spawns.
                fireTimer=RandomTable.nextValue()*30.0f;
            }
        }
        return;
    }

    /**
     * The transform's forward direction is scaled by 1/300 before the wind is added. The bounding
     * sphere follows the spawn point.
     */
    public final void applyWind(Direction wind){
        transform.transformVector(spawnPosition, Vec3.ZERO);
        transform.transformVector(spawnVelocity, Direction.DIR_Z);
        spawnVelocity.scale(1/300.0f);
        spawnVelocity.add(wind);
        boundingSphere.translate(spawnPosition);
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
        // The spray texture is bound once for all 15 streams.
        spraySprite.bind(gl);

        gl.glPushMatrix();

        Camera relativeCamera = WorldRenderer.getInstance().getEnvironment().getCamera();
        for(FlameStream fs : jets) fs.draw(gl, relativeCamera);

        gl.glAlphaFunc(GL11.GL_GREATER, 0.05f);
        gl.glEnable(GL10.GL_ALPHA_TEST);

        gl.glPopMatrix();
    }

}
