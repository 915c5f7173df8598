/*
 * A single pedestrian that implements every part interface and returns itself for each part. It
 * switches among five modes in a fixed priority: flying corpse, exploded debris, selected fade,
 * turret, and plain walking through TrackAnimator. moveTo, onDraw, onLoadScene and onUnloadScene
 * each follow that same priority, so a higher flag hides every lower mode. tick() starts the
 * corpse, setHealth() starts the explosion, and applyDamage, applyHeal and onTick restart the fade
 * effect. fire() clears the corpse and explosion flags and resets all three effects.
 */
package app.units;

import app.audio.SoundEffect;
import app.camera.GatlingBeam;
import app.camera.Triggerable;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.MeshSequence;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Pedestrian2 extends RenderFlags implements Vehicle2, Vehicle, Combatant, Effect, Target, Ship
{
    private SoundEffect crushSound;
    private SoundEffect screamSound;
    private Matrix4 baseMatrix;
    private MeshSequence runSeq;
    private MeshSequence panicSeq;
    private MeshSequence walkSeq;
    private MeshSequence deadSeq;
    private MeshSequence shootSeq;
    private SoundEffect burnSound;
    private Texture lightsTexture;

    private BoundingBox bounds;
    private Sphere sphere;
    private Vec3 position;
    private Direction direction;
    private Matrix4 transform;
    private float speed;
    private boolean limited;
    private boolean alive;
    private boolean exploded;
    private boolean fading;
    private boolean turretMode;
    private TrackAnimator trackAnimator;
    private DebrisPiece debris;
    private FadeEffect fade;
    private FadingCorpse corpse;
    private Turret turret;
    private Triggerable beam;
    private Matrix4 viewMatrix;
    private Vec3 viewOffset;
    private Vec3 scale;

    public Pedestrian2(boolean alive, boolean limited)
    {
        this.lightsTexture = null;
        this.position = new Vec3();
        this.direction = new Direction();
        this.transform = new Matrix4();
        this.speed = 0.0F;
        this.exploded = false;
        this.fading = false;
        this.turretMode = false;
        // The eye offset that setEngaged() adds to the transform to place the beam's view matrix.
        this.viewOffset = new Vec3(-0.04F, 0.49F, 0.21F);
        this.viewMatrix = new Matrix4();

        this.scale = new Vec3(0.2F, 1.0F, 0.2F);

        this.alive = alive;
        this.limited = limited;

        // Must run before the helpers below are built. setComponents() fills baseMatrix, the
        // sequences and the sounds, and the helpers would otherwise receive nulls.
        PedestrianAssets.setupPedestrian2(this);

        bounds = new BoundingBox("objects/units/pedestrians/bv");

        sphere = new Sphere(bounds.getCenter().getX(), bounds.getCenter().getY(), bounds.getCenter().getZ(), position.getY() + bounds.getRadius());

        trackAnimator = new TrackAnimator(transform, baseMatrix, position, bounds, sphere, walkSeq, runSeq, shootSeq);
        debris = new DebrisPiece(transform, baseMatrix, position, bounds, sphere, panicSeq, deadSeq);

        fade = new FadeEffect(transform, baseMatrix, deadSeq, true);
        // The corpse shares this unit's position vector, so its flight starts from wherever the
        // unit stands when tick() resets it.
        corpse = new FadingCorpse(baseMatrix, position, runSeq);
        turret = new Turret(transform, baseMatrix, position, bounds, shootSeq);
        beam = new GatlingBeam(this, viewMatrix);

        WorldRenderer.getInstance().registerParts(beam);

        // Whether this texture exists decides the draw path. onDraw() binds it after drawing, and
        // onLoadScene() draws only when it is absent.
        if (WorldRenderer.getInstance().isShadowed())
        {
            lightsTexture = ModelCache.getInstance().load("particles/lights");
        }
    }

    /**
     * Acts only when the unit is not selected, exploded or fading. It restarts the fade effect and
     * leaves turret mode.
     */
    private void restartFade()
    {
        if (!isSelected())
        {
            if (!exploded)
                if (!fading)
                {
                    setStates(true, true, true, false, false);
                    fade.restart();
                    turretMode = false;
                }
        }
    }

    public final Vec3 getBody()
    {
        return scale;
    }

    public final void setSpeed(float turn, boolean forward)
    {

    }

    /**
     * Moves the position, box and sphere together, then ticks the animator with zero time so it
     * runs without advancing the walk.
     */
    public final void setTarget(Vec3 target)
    {
        position.set(target);
        bounds.translate(target);
        sphere.translate(target);
        trackAnimator.tick(0.0F);
    }

    /**
     * The one-argument overload drives both the walking angle and the turret height, so they stay
     * aligned. The two-argument overload does nothing.
     */
    public final void setSpeed(float turn)
    {
        trackAnimator.setAngleAndTick(turn);
        turret.setHeightNOW(turn);
    }

    public final void setComponents(Matrix4 baseMatrix, MeshSequence walkSeq, MeshSequence runSeq, MeshSequence panicSeq, MeshSequence deadSeq, MeshSequence shootSeq, SoundEffect burnSound, SoundEffect crushSound, SoundEffect screamSound)
    {
        this.baseMatrix = baseMatrix;
        this.walkSeq = walkSeq;
        this.runSeq = runSeq;
        this.panicSeq = panicSeq;
        this.deadSeq = deadSeq;
        this.shootSeq = shootSeq;
        this.burnSound = burnSound;
        this.crushSound = crushSound;
        this.screamSound = screamSound;

    }

    public final UnitKind getState()
    {
        return UnitKind.PEDESTRIAN;
    }

    public final void strafe(float angle, float throttling)
    {
        trackAnimator.setThrottle(throttling);
    }

    /**
     * The turn value goes to the turret in turret mode and to the walk animator otherwise; accel
     * is ignored.
     */
    public final void steer(float turns, float accel)
    {
        if (turretMode)
            turret.setTurnRate(turns);
        else
            trackAnimator.setSpeed(turns);

    }

    public final Effect getHull()
    {
        return this;
    }

    public final Mover getTurret()
    {
        return this;
    }

    public final Ship getGun()
    {
        return this;
    }

    public final Target getEngine()
    {
        return this;
    }

    public final Combatant getSensor()
    {
        return this;
    }

    public final Vehicle getCrew()
    {
        return this;
    }

    public final boolean isAlive()
    {
        return alive;
    }

    public final Bounds getArea()
    {
        return sphere;
    }

    @Override
    public final float getMinRange()
    {
        // A selected unit reports a minimum range of 0, and any other unit reports 100.
        if (isSelected())
        {
            return 0;
        }
        else
        {
            return 100;
        }
    }

    @Override
    public final float getMaxRange()
    {
        return 0;
    }

    @Override
    public final Bounds getTerrain()
    {
        return bounds;
    }

    public final boolean canAim()
    {
        return false;
    }

    public final boolean isHidden()
    {
        return false;
    }

    public final boolean isSolid()
    {
        return false;
    }

    @Override
    public final boolean isEngaged()
    {
        return turretMode;
    }

    public final float getTurretYaw()
    {
        return 0;
    }

    /**
     * This getter and getGunPitch() return the same value, taken from whichever helper is active.
     */
    public final float getTurretPitch()
    {
        if (turretMode)
            return turret.getHeading();
        else
            return trackAnimator.getAngle();
    }

    public final float getGunPitch()
    {
        if (turretMode)
            return turret.getHeading();
        else
            return trackAnimator.getAngle();
    }

    @Override
    public final float getSpeed()
    {
        return 0.5f;
    }

    @Override
    public final Vec3 getMount()
    {
        return position;
    }

    @Override
    public final Direction getRotation()
    {
        return direction;
    }

    /**
     * Starts the corpse state with a scream. Fading and exploding are each entered only when
     * neither flag is set, and only fire() clears them.
     */
    @Override
    public final void tick()
    {
        if (!isSelected())
        {
            if (!exploded)
                if (!fading)
                {
                    screamSound.play(position);

                    fading = true;
                    setStates(true, true, false, false, false);
                    // reset() zeroes the corpse's progress, so the flight restarts from its
                    // beginning.
                    corpse.reset();
                }
        }
    }

    @Override
    public final void applyDamage(float amount)
    {
        restartFade();
    }

    @Override
    public final void applyHeal(float amount)
    {
        restartFade();
    }

    /**
     * The only method that clears exploded and fading. turretMode is left as it is.
     */
    public final void fire()
    {
        exploded = false;
        fading = false;
        corpse.restart();
        fade.reset();
        debris.reset();

        setStates(true, true, false, true, true);
    }

    /**
     * The crush sound plays whenever the unit is not selected, even when restartFade() changes
     * nothing because the unit is exploded or fading.
     */
    public final void onTick()
    {
        if (!isSelected())
        {
            restartFade();
            crushSound.play(position);
        }

    }

    public final void moveTo(float dt, Vec3 target)
    {
        if (dt < 0.0F)
            return;

        // Limited units skip all updates while the target is more than 14 units (196 squared)
        // away.
        if (limited)
        {
            if (target.distanceSquaredTo(position) > 196.0F)
            {
                return;
            }
        }

        // Only the highest-priority active helper advances. A fading corpse never advances the
        // debris, even if exploded is also set.
        if (fading)
        {
            corpse.advance(dt);
        }
        else if (exploded)
        {
            debris.advance(dt);
        }
        else if (isSelected())
        {
            fade.advance(dt);
        }
        else if (turretMode)
        {
            turret.update(dt);
        }
        else
        {
            trackAnimator.tick(dt);
        }
    }

    /**
     * The pitch argument is unused. Debris launches with speed, which this class sets to 0 and
     * never changes.
     */
    public final void setHealth(float pitch)
    {
        if (!isSelected())
            if (!exploded)
                if (!fading)
                {
                    setStates(true, true, true, false, false);
                    burnSound.play(position);

                    exploded = true;
                    debris.launch(speed);
                    turretMode = false;
                }
    }

    /**
     * In a blocking state, turret mode is forced off. Otherwise, entering turret mode seeds the
     * turret from the walking angle, and leaving it hands the turret heading back, so the facing
     * stays continuous.
     */
    public final void setEngaged(boolean engaged)
    {
        if (exploded || isSelected() || fading)
        {
            turretMode = false;
        }
        else
        {
            if (!turretMode)
                if (engaged)
                {
                    turret.setHeightTarget(trackAnimator.getAngle());
                }

            if (turretMode)
                if (!engaged)
                {
                    trackAnimator.setAngle(turret.getHeading());
                }

            turretMode = engaged;
        }

        // The view matrix follows the requested flag, so it updates even when a blocking state has
        // refused turret mode. The beam follows the actual mode.
        if (engaged)
        {
            viewMatrix.copyFrom(transform);
            viewMatrix.translateBy(viewOffset);
        }

        beam.setFiring(turretMode);

    }

    public final UnitType getStats()
    {
        return UnitType.PEDESTRIAN;
    }

    @Override
    public final void spawn(Vec3 target, Direction dir, float height)
    {

    }

    public final void onDraw(GL11 gl)
    {
        if (fading)
        {
            corpse.draw(gl);
        }
        else if (exploded)
        {
            debris.render(gl);
        }
        else if (isSelected())
        {
            fade.render(gl);
        }
        else if (turretMode)
        {
            turret.draw(gl);
        }
        else
        {
            trackAnimator.renderTracks(gl);
        }

        // The lights texture is bound after the body draw and stays bound for whatever the caller
        // draws next.
        if (lightsTexture != null)
            lightsTexture.bind(gl);
    }

    public final void setDriving(boolean driving)
    {

    }

    /**
     * Draws only when no lights texture was loaded. onDraw() already covers the shadowed case.
     */
    public final void onLoadScene(GL11 gl, Matrix4 matrix)
    {
        if (lightsTexture == null)
        {
            if (fading)
            {
                corpse.draw(gl);
            }
            else if (exploded)
            {
                debris.render(gl);
            }
            else if (isSelected())
            {
                fade.render(gl);
            }
            else if (turretMode)
            {
                turret.draw(gl);
            }
            else
            {
                trackAnimator.renderTracks(gl);
            }
        }
    }

    public final void setVisible(boolean visible)
    {
    }

    public final void onLoad(GL11 gl)
    {
    }

    /**
     * Uses the At variants, which multiply in the caller's matrix, and draws whether or not the
     * lights texture exists.
     */
    public final void onUnloadScene(GL11 gl, Matrix4 matrix)
    {
        if (fading)
        {
            corpse.drawAt(gl, matrix);
        }
        else if (exploded)
        {
            debris.renderAt(gl, matrix);
        }
        else if (isSelected())
        {
            fade.renderAt(gl, matrix);
        }
        else if (turretMode)
        {
            turret.drawAt(gl, matrix);
        }
        else
        {
            trackAnimator.renderAt(gl, matrix);
        }
    }

}
