/*
 * One-shot area pulse. The first moveTo after setFiring(true) with zero charge fixes the pulse at
 * the transform's origin dropped to y = 0, then plays the sound and calls collideStep once with
 * radius 5. charge then rises by 0.0015 per ms. Once it passes 1.0, charge resets, the trigger
 * clears and a 2000 ms cooldown starts, during which moveTo discards triggers. While triggered,
 * onDrawBack draws the EMP mesh growing with charge and fading as 1 - charge.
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
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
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
public final class EmpEffect extends RenderFlags implements Effect, Triggerable {

    private Matrix4 camera;
    private Vec3 transform;
    private Texture particles;
    private WorldRenderer combatSystem;
    private MeshBuffer model;
    /**
     * charge runs from 0 to just over 1 during a pulse and doubles as the drawn scale; cooldown is
     * in ms.
     */
    private float charge,  cooldown;
    private Ship owner;
    private Sphere bounds;
    private SoundEffect sound;
    private boolean triggered;

    public EmpEffect(Ship owner, Matrix4 camera) {
        transform = new Vec3();
        charge = 0;
        triggered = false;
        cooldown = 0;

        this.owner = owner;
        this.camera = camera;
        this.combatSystem = WorldRenderer.getInstance();
        // Radius 7, re-centred on the pulse point at each trigger.
        bounds = new Sphere(0, 0, 0, 7.0f);

        BufferPool manager = BufferPool.getInstance();
        ModelCache cache = ModelCache.getInstance();
        model = manager.getMesh("objects/units/punisher/emp");
        particles = cache.load("particles/part2");
        sound = SoundManager.getInstance().createOneShot("audio/emp");
    }
    /**
     * At 0.0015 per ms, charge exceeds 1.0 after about 667 ms, so each pulse is visible for that
     * long.
     */
    private static final float CHARGE_RATE = 0.0015f, CHARGE_TOTAL = 1.0f;

    @Override
    public final void moveTo(float dt, Vec3 origin) {
        if (cooldown > 0) {
            cooldown -= dt;
            // Clearing triggered here drops any setFiring(true) that arrives during cooldown.
            triggered = false;
        } else {
            if (triggered) {
                // check for a trigger
                if (charge == 0) {
                    // charge zero means trigger
                    camera.transformVector(transform, Vec3.ZERO);
                    // Drops the pulse centre to the ground; transform then stays fixed for the
                    // whole pulse and onDrawBack translates to it.
                    transform.setY(0);
                    bounds.translate(transform);
                    sound.play(transform);
                    // collideStep runs only on this zero-charge frame, not while the ring grows.
                    combatSystem.collideStep(owner, WeaponType.EMP, transform, 5);
                }

                // increase charging
                charge += CHARGE_RATE * dt;
                // Ends the pulse and starts the 2000 ms cooldown.
                if (charge > CHARGE_TOTAL) {
                    charge = 0;
                    triggered = false;
                    cooldown = 2000;
                }
            } else {
                // Keeps charge at 0 while idle so the next trigger starts a fresh pulse.
                charge = 0;
            }
        }
    }

    @Override
    public final void setFiring(boolean trigger) {
        // A false trigger does not cancel a running pulse; it ends only when charge passes
        // CHARGE_TOTAL.
        if (trigger) {
            triggered = true;
        }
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
        if (triggered) {
            gl.glDepthMask(false);
            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL10.GL_ONE);

            gl.glPushMatrix();
            transform.glTranslate(gl);
            // The mesh fades as it grows: at charge 0.25 it is drawn at quarter scale with alpha
            // 0.75.
            gl.glColor4f(1, 1, 1, 1 - charge);
            gl.glScalef(charge, charge, charge);
            particles.bind(gl);
            model.draw(gl);
            gl.glPopMatrix();
            GlColor.applyColor(gl);

            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL11.GL_BLEND);
            gl.glDepthMask(true);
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
