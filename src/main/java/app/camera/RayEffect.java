/*
 * Ray effect that has no owning ship. While firing, moveTo advances a texture scroll every frame.
 * Each time tickTimer passes 150 ms, it refreshes the origin and heading from the transform,
 * passes them to tryInteract together with the target field, and restarts the looping sound at the
 * origin. onDrawBack draws the ray mesh twice along the transform's Z axis, stretched by
 * beamScaleX: first with the scrolling texture, then with an identity texture matrix.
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

/**
 * Acts as its own hull and turret through the Effect getters; getGun, getEngine, getSensor and
 * getCrew return null and isAlive returns false.
 */
public final class RayEffect extends RenderFlags implements Effect, Triggerable {

    // variables
    private float beamLength,  beamScale,  beamScaleX,  tickTimer;
    private Texture particles;
    private MeshBuffer rayModel;
    private Matrix4 camera;
    private WorldRenderer combatSystem;
    private boolean firing;
    private Combatant target;
    private Sphere bounds;
    private Vec3 direction;
    private Direction offset;

    // audio
    private AttenuatedSound sound;

    public RayEffect(Matrix4 transform) {
        // beamLength is the texture scroll in seconds of firing, not a geometric length; it is
        // overwritten with 0 on the first idle moveTo.
        beamLength = 10000;
        direction = new Vec3();
        offset = new Direction();
        // Stretches the geometry along Z and repeats the texture that many times along the ray.
        beamScaleX = 6;
        // tickTimer is not reset when firing stops, so the first check after the trigger resumes
        // can come sooner than 150 ms.
        tickTimer = 0;
        target = null;
        firing = false;

        camera = transform;
        beamScale = 1;

        ModelCache cache = ModelCache.getInstance();
        particles = cache.load("particles/part1");
        rayModel = BufferPool.getInstance().getMesh("particles/ray");

        combatSystem = WorldRenderer.getInstance();
        bounds = new Sphere(0, 0, 0, 7);
        sound = SoundManager.getInstance().createAttenuatedSound("audio/beam2", 3700);
    }
    // static constants
    private static final int BEAM_DELTA = 150;

    @Override
    public final void moveTo(float frameElapsed, Vec3 origin) {
        if (!firing) {
            // idle: reset scroll and stop the sound
            beamLength = 0;
            // Stops the loop, which sound.start restarts only from inside a combat check.
            sound.stop();
        } else {
            // firing: increase length by the time since last call
            beamLength += frameElapsed / 1000f;

            // increase combat check time counter
            tickTimer += frameElapsed;

            // Unlike the scroll, the origin refresh, tryInteract and sound.start all run only
            // inside this 150 ms check.
            if (tickTimer > BEAM_DELTA) {
                // periodic combat check
                tickTimer = 0;

                camera.transformVector(direction, Vec3.ZERO);
                camera.transformVector(offset, Direction.DIR_Z);
                bounds.translate(direction);

                // target is passed as it stands, together with the refreshed origin and heading.
                combatSystem.tryInteract(target, direction, offset);
                sound.start(direction, 1, 1);
            }
        }
    }

    @Override
    public final void setFiring(boolean trigger) {
        this.firing = trigger;
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final Mover getTurret() {
        return this;
    }

    @Override
    public final Ship getGun() {
        return null;
    }

    @Override
    public final void onDrawBack(GL11 gl) {
        if (firing) {
            gl.glPushMatrix();

            // prepare effect
            gl.glEnable(GL11.GL_BLEND);
            gl.glDepthMask(false);
            particles.bind(gl);
            camera.multGL(gl);

            // texture scroll
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            // A negative translation scrolls the texture opposite to a positive offset, one unit
            // per second of firing.
            gl.glTranslatef(-beamLength, 0, 0);
            gl.glScalef(beamScaleX, 1, 1);
            gl.glMatrixMode(GL11.GL_MODELVIEW);

            // geometry
            gl.glScalef(beamScale, beamScale, beamScaleX);

            // additive blending
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            // Half alpha with additive blending.
            gl.glColor4f(1, 1, 1, 0.5f);
            rayModel.draw(gl);

            // finish drawing
            gl.glMatrixMode(GL11.GL_TEXTURE);
            // The second draw uses an identity texture matrix, so this pass shows the texture
            // unscrolled and unrepeated, under the same modelview scale and blend.
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);

            rayModel.draw(gl);
            GlColor.applyColor(gl);

            gl.glPopMatrix();
            // The texture matrix was already reset before the second draw, so only depth writes
            // and blending need restoring here.
            gl.glDepthMask(true);
            gl.glDisable(GL11.GL_BLEND);
        }
    }

    @Override
    public final Target getEngine() {
        return null;
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final Vehicle getCrew() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final Bounds getArea() {
        return bounds;
    }
}
