/*
 * Continuous beam weapon effect. While firing, moveTo scrolls the beam texture every frame. Every
 * time its timer passes 150 ms, it asks the world renderer how far the beam reaches along the
 * transform's Z axis, clips the beam at the ground plane y = 0 and may spawn a flash where it
 * meets the ground. onDrawBack then draws two stacked beam meshes stretched to the last computed
 * length. The transform matrix is held by reference, so its owner must keep it current before
 * moveTo and onDrawBack read it. Turning setFiring off resets length and scroll and stops the
 * looping sound.
 */
package app.camera;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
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
public final class Beam extends RenderFlags implements Effect, Triggerable {

    // variables
    private float beamOffset,  beamScale,  length,  timer;
    private Texture particles;
    private MeshBuffer beamModel,  beamModel2;
    private Matrix4 camera;
    private WorldRenderer combatSystem;
    private Sphere bounds;
    private Vec3 direction,  hitDirection;
    private Direction offset;
    private Ship owner;
    private boolean firing;
    /**
     * Same value as the range argument; passed as the distance to placeObject and used as the beam
     * length whenever that call returns a non-zero result.
     */
    private float beamWidth;

    // audio
    private AttenuatedSound sound;

    /**
     * width becomes beamScale, the drawn cross-section and the sound's third start argument; range
     * sets both the bounds sphere radius and beamWidth.
     */
    public Beam(Ship owner, Matrix4 transform, float width, float range) {
        firing = false;
        // Overwritten with 0 by the first moveTo made while not firing.
        beamOffset = 10000;
        direction = new Vec3();
        offset = new Direction();
        length = 0;
        timer = 0;
        hitDirection = new Vec3();

        this.owner = owner;
        this.camera = transform;
        beamScale = width;

        ModelCache cache = ModelCache.getInstance();
        particles = cache.load("particles/part2");
        BufferPool manager = BufferPool.getInstance();
        beamModel = manager.getMesh("particles/beam");
        beamModel2 = manager.getMesh("particles/beam2");

        combatSystem = WorldRenderer.getInstance();
        bounds = new Sphere(0, 0, 0, range);
        sound = SoundManager.getInstance().createAttenuatedSound("audio/beam", 4967);
        beamWidth = range;
    }
    // static constants
    private static final int BEAM_DELTA = 150;

    @Override
    public final void moveTo(float frameElapsed, Vec3 origin) {
        if (!firing) {
            // start ready
            length = 0;
            beamOffset = 0;
            // Primes the timer above BEAM_DELTA so the first firing frame runs a combat check at
            // once instead of waiting 150 ms.
            timer = 1000;
            sound.stop();
        } else {
            // firing: increase length by the time since last call
            beamOffset += frameElapsed / 1000f;

            // increase combat check time counter
            timer += frameElapsed;

            // beamOffset, added above as seconds of firing, is the texture translation in
            // onDrawBack, so the pattern scrolls one texture unit per second; timer counts ms
            // toward the next check.
            if (timer > BEAM_DELTA) {
                // periodic combat check
                timer = 0;

                // check combat
                camera.transformVector(direction, Vec3.ZERO);
                // direction holds the beam origin, the transform applied to the zero point, and
                // offset its heading, the transformed Z axis; the bounds sphere follows the
                // origin.
                camera.transformVector(offset, Direction.DIR_Z);
                bounds.translate(direction);

                // The int result picks the length: 0 uses the renderer's getMaxRange, any other
                // value uses beamWidth, and only 1 also allows the ground flash below.
                int preset = combatSystem.placeObject(owner, WeaponType.BEAM, direction, offset, beamWidth);

                if (preset == 0) {
                    length = combatSystem.getMaxRange();
                } else {
                    length = beamWidth;
                }

                // hitDirection becomes direction + offset * length, the unclipped end point in
                // world space.
                hitDirection.set(offset);
                hitDirection.scale(length);
                hitDirection.add(direction);

                // Similar triangles clip the beam at y = 0: origin y 2, end y -2 and length 8 give
                // 8 * 2 / (2 - -2) = 4.
                if (hitDirection.getY() < 0) {
                    // shorten beam to fit
                    length = length * direction.getY() / (direction.getY() - hitDirection.getY());

                }

                // Pulls the end 0.2 units back toward the origin, so after ground clipping the tip
                // sits just short of the y = 0 plane.
                length -= 0.2f;

                // hitDirection still holds the unclipped end point here, so this tests whether the
                // full-length beam crossed the ground.
                if (hitDirection.getY() < 0) {
                    if (preset == 1) {
                        // draw spinning, re-aim
                        hitDirection.set(offset);
                        // Recomputes the end point with the clipped, shortened length so the flash
                        // lands at the visible tip; isClear decides whether it is drawn, with a
                        // rotation of RandomTable.nextValue() times 360.
                        hitDirection.scale(length);
                        hitDirection.add(direction);

                        if (combatSystem.isClear(hitDirection)) {
                            EffectManager.getInstance().drawSpinningFlash(hitDirection, RandomTable.nextValue() * 360f);
                        }
                    }
                }
            }

            // run continuously
            sound.start(direction, 1, beamScale * 1.0f);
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

    /**
     * Uses the length and beamOffset left by the latest moveTo.
     */
    @Override
    public final void onDrawBack(GL11 gl) {
        if (firing) {

            gl.glColor4f(1, 1, 1, 1);
            gl.glPushMatrix();
            gl.glEnable(GL11.GL_BLEND);
            gl.glDepthMask(false);

            // prepare effect
            particles.bind(gl);
            // Multiplies the shared transform onto the modelview stack so the meshes run from its
            // origin along its Z axis.
            camera.multGL(gl);

            // adjust texture
            gl.glMatrixMode(GL11.GL_TEXTURE);
            // The texture matrix scrolls by beamOffset and repeats the texture length times along
            // the beam, so the pattern keeps a fixed density at any length.
            gl.glLoadIdentity();
            gl.glTranslatef(beamOffset, 0, 0);
            gl.glScalef(length, 1, 1);
            // Back to modelview; the next scale stretches the meshes to beamScale across and
            // length along Z.
            gl.glMatrixMode(GL11.GL_MODELVIEW);

            // inner beam with normal alpha blending
            gl.glScalef(beamScale, beamScale, length);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1, 1, 1, 1);
            beamModel.draw(gl);

            // outer beam with additive blending
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            gl.glColor4f(1, 1, 1, 0.5f);
            // Outer mesh at half alpha, added on top of the alpha-blended inner mesh.
            beamModel2.draw(gl);

            // finish drawing
            GlColor.applyColor(gl);
            gl.glPopMatrix();
            gl.glDepthMask(true);
            gl.glDisable(GL11.GL_BLEND);

            // reset some state
            gl.glMatrixMode(GL11.GL_TEXTURE);
            // The push and pop above cover only the modelview matrix, so the texture matrix is
            // reset here; otherwise later textured draws would inherit the scroll and repeat.
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            GlColor.applyColor(gl);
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
        // The sphere that each combat check re-centres on the beam origin.
        return bounds;
    }
}
