/*
 * Muzzle-flash gun. While firing, fireTimer accumulates frame time. Each time it passes GUN_TTL
 * (1500 ms), it resets to 0, rerolls the flash angle and sizes, and calls placeObject along the
 * transform's Z axis with random offsets scaled by 0.05. A result of 2 pushes fireTimer back to
 * 10000, which suppresses both the sound and the flash; any other result plays the shot sound.
 * onDrawBack draws the flash only while fireTimer is under GUN_FIX_MS (100 ms), growing with
 * fireTimer / 100, plus a smoke sprite between 25 and 75 ms.
 */
package app.camera;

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

/**
 * Acts as its own hull and turret through the Effect getters; getGun, getEngine, getSensor and
 * getCrew return null and isAlive returns false.
 */
public final class GunEffect extends RenderFlags implements Effect, Triggerable {

    private Matrix4 camera;
    private Vec3 direction;

    // drawing
    private Texture particles;
    private MeshBuffer fireModel;
    private MeshBuffer smokeModel;
    /**
     * fireTimer is ms since the last shot. The value 10000 means idle: it hides the flash and
     * makes the next firing frame shoot at once.
     */
    private float fireTimer,  angle,  baseScale,  flameScale,  flameGrowth;
    private Direction spread;

    // combat
    private Ship owner;
    private Sphere bounds;
    private WorldRenderer combatSystem;

    // audio
    private SoundEffect sound;

    private boolean firing;

    public GunEffect(Ship owner, Matrix4 camera) {
        firing = false;
        // Starts above both GUN_TTL and GUN_FIX_MS, so nothing is drawn until a shot.
        this.fireTimer = 10000;
        direction = new Vec3();
        spread = new Direction();

        this.owner = owner;
        this.camera = camera;
        baseScale = 0.6f;

        ModelCache cache = ModelCache.getInstance();
        particles = cache.load("particles/part1");
        BufferPool manager = BufferPool.getInstance();
        fireModel = manager.getMesh("particles/fire1");
        smokeModel = manager.getMesh("particles/fire2");

        combatSystem = WorldRenderer.getInstance();
        bounds = new Sphere(0, 0, 0, 7);
        sound = SoundManager.getInstance().createOneShot("audio/gun");
    }
    private static final float GUN_TTL = 1500;

    @Override
    public final void moveTo(float frameElapsed, Vec3 origin) {
        // While idle, fireTimer sits at 10000, above GUN_TTL, so the first firing frame shoots
        // immediately.
        if (!firing) {
            // start ready
            fireTimer = 10000;
        } else {
            fireTimer += frameElapsed;
            if (fireTimer > GUN_TTL) {
                // Resetting to 0 opens the 100 ms flash window in onDrawBack.
                fireTimer = 0;

                // update particle parameters
                angle = ((2 * RandomTable.nextValue()) - 1) * 40;
                // flameScale is the flame's extra size at the end of the window and flameGrowth
                // the smoke's; a roll of 0.6 gives flameScale (0.2 + 0.6) / 4 = 0.2.
                flameScale = (0.2f + RandomTable.nextValue()) / 4.0f;
                flameGrowth = (RandomTable.nextValue() / 2.0f) / 4.0f;

                // random spread
                float dx = ((2 * RandomTable.nextValue()) - 1) * 0.05f;
                // Random offsets, each (2r - 1) * 0.05, are added to the heading below.
                float dy = ((2 * RandomTable.nextValue()) - 1) * 0.05f;
                float dz = ((2 * RandomTable.nextValue()) - 1) * 0.05f;

                // check combat
                camera.transformVector(direction, Vec3.ZERO);
                camera.transformVector(spread, Direction.DIR_Z);
                // Adds the jitter to the transformed Z axis, so each shot leaves in a slightly
                // different direction.
                spread.translate(dx, dy, dz);
                bounds.translate(direction);

                // On a result of 2, fireTimer jumps to 10000, which skips this shot's flash and
                // sound; the next shot still waits for GUN_TTL.
                if (combatSystem.placeObject(owner, WeaponType.GUN, direction, spread, 7) == 2) {
                    fireTimer = 10000;
                } else {
                    sound.play(direction);
                }
            }
        }
    }
    /**
     * Length in ms of the visible flash after each shot.
     */
    private static final float GUN_FIX_MS = 100;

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
        // show immediately, hide quick
        if (fireTimer < GUN_FIX_MS) {
            // start drawing
            gl.glPushMatrix();
            gl.glEnable(GL10.GL_BLEND);
            gl.glDepthMask(false);

            particles.bind(gl);
            camera.multGL(gl);

            // apply global scale
            gl.glScalef(baseScale, baseScale, baseScale);

            // stateTransition runs from 0 to 1 across the window; at 50 ms with flameScale 0.2 the
            // flame scale is 0.05 + 0.2 * 0.5 = 0.15.
            float stateTransition = fireTimer / GUN_FIX_MS;
            float scale = 0.05f + (flameScale * stateTransition);

            // draw the flame
            gl.glPushMatrix();
            gl.glScalef(scale, scale, scale);
            // Rolls the flame by the random angle around the muzzle's Z axis.
            gl.glRotatef(angle, 0, 0, 1);

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            fireModel.draw(gl);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            fireModel.draw(gl);
            gl.glPopMatrix();

            // draw the smoke
            if (fireTimer > 25 && fireTimer < 75) {
                // Smoke is drawn only between 25 and 75 ms, additively, rotated opposite to the
                // flame from a base size of 0.175.
                gl.glPushMatrix();

                scale = 0.175f + (flameGrowth * stateTransition);
                gl.glScalef(scale, scale, scale);
                gl.glRotatef(-angle, 0, 0, 1);

                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                smokeModel.draw(gl);
                gl.glPopMatrix();
            }

            // The inner pop already restored the scaled modelview; this outer pop drops the
            // transform and global scale.
            gl.glDepthMask(true);
            gl.glDisable(GL10.GL_BLEND);
            gl.glPopMatrix();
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
