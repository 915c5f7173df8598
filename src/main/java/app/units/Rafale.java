/*
 * Flies a jet whose motion lives in flightModel and whose health and armor live in controller;
 * this class routes input, sound and drawing between them. moveTo is the per-frame step: it
 * advances a looping glow value, the status bars and the flight model, crashes a non-player jet
 * below height 8, places the two missile emitters behind the tail and keeps engine and afterburner
 * sounds in step with the smoothed elevation. steer, strafe, setEngaged and setFlag do nothing
 * while isSelected is true. setFlag stops the sounds and triggers an explosion with two different
 * state outcomes, and fire disengages the flight model and restores health.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.MissileEffect;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.Mover;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Rafale extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
  private Vec3 position = new Vec3();
  private Direction orientation = new Direction();

  /**
   * Cycles through [0, 0.5) in moveTo; onUpdate uses it to brighten the exhaust and shorten the
   * afterburner plume.
   */
  private float afterburnerGlow = 0.0f;

  private Matrix4 bodyTransform = new Matrix4();
  private Matrix4 wingTransform = new Matrix4();
  private Matrix4 tailTransform = new Matrix4();

  /**
   * Mount matrices for the missile emitters, indexed like flares and rebuilt each moveTo from
   * tailTransform plus the matching thrustOffsets entry.
   */
  private Matrix4[] rotorTransforms = new Matrix4[4];
  /**
   * Mirrored offsets, 0.3 to either side on x and -0.34 on z, one per emitter.
   */
  private Vec3[] thrustOffsets = new Vec3[]{new Vec3(0.3f, 0.0f, -0.34f), new Vec3(-0.3f, 0.0f, -0.34f)};

  private MissileEffect[] flares = new MissileEffect[2];

  private boolean aiming = false;

  /**
   * Player jets are placed at height 3 and never crash in moveTo; others are placed at 12 and
   * crash below 8.
   */
  private boolean player;

  private Vec3 tint = new Vec3(1.0f, 1.0f, 0.2f);

  private Texture bodyModel;
  private MeshBuffer wingModel;
  private Texture glowModel;
  private MeshBuffer afterburnerModel;
  private MeshBuffer exhaustModel;
  private MeshShape skeleton;
  private Sphere bounds;
  private UnitStatus controller;
  private TurretMotion flightModel;
  private FireEmitter flashController;

  private EffectManager soundPlayer;

  private AttenuatedSound afterburnerSound;

  private AttenuatedSound engineSound;

  public Rafale(boolean player, boolean detailed) {
    flashController = new FireEmitter(false, false, true, false);
    this.player = player;

    bodyModel = ModelCache.getInstance().load("objects/units/rafale/rafale");
    wingModel = BufferPool.getInstance().getMesh("objects/units/rafale/rafale");
    glowModel = ModelCache.getInstance().load("particles/part1");
    afterburnerModel = BufferPool.getInstance().getMesh("objects/units/rafale/afterburner");
    exhaustModel = BufferPool.getInstance().getMesh("objects/units/rafale/exhaust");
    // The shape reads bodyTransform and wingTransform, which flightModel writes, so collision
    // follows the animated jet.
    skeleton = new MeshShape("objects/units/rafale/bv", bodyTransform, wingTransform);
    bounds = new Sphere(skeleton.getCenter().getX(), skeleton.getCenter().getY(), skeleton.getCenter().getZ(), position.getY() + skeleton.getRadius());
    controller = new UnitStatus(this, skeleton, position, false, -1.0f, -1.0f, 0.0f, skeleton.getRadius());
    flightModel = new TurretMotion(this, position, bounds, bodyTransform, wingTransform, tailTransform);

    soundPlayer = EffectManager.getInstance();

    // Each emitter gets its own mount matrix and a start value of i * 300 (0 and 300), and is
    // registered with the world renderer.
    for (int i = 0; i < flares.length; i++) {
      rotorTransforms[i] = new Matrix4();
      flares[i] = new MissileEffect(controller, rotorTransforms[i], i * 300.0f, player, detailed);
      WorldRenderer.getInstance().registerParts(flares[i]);
    }
    // setTarget overwrites Y, so only X and Z of these vectors matter.
    if (player) {
      setTarget(new Vec3(0.0f, 3.0f, 0.0f));
    } else {
      setTarget(new Vec3(0.0f, 12.0f, 0.0f));
    }

    afterburnerSound = SoundManager.getInstance().createAttenuatedSound("audio/afterburner", 2750.0f);
    engineSound = SoundManager.getInstance().createAttenuatedSound("audio/jetengine", 2750.0f);
  }

  /**
   * Resets flight and switches every missile emitter off; both branches of setFlag use it.
   */
  private void updateFlightModel() {
    flightModel.reset();
    for (MissileEffect missile : flares) {
      missile.setFiring(false);
    }
  }

  @Override
  public boolean isEngaged() {
    return aiming;
  }

  @Override
  public boolean canAim() {
    return true;
  }

  /**
   * The getters map to differently named flight values: gun pitch is heading, turret pitch is yaw,
   * turret yaw is elevation.
   */
  @Override
  public float getGunPitch() {
    return flightModel.getHeading();
  }

  @Override
  public float getTurretPitch() {
    return flightModel.getYaw();
  }

  @Override
  public float getTurretYaw() {
    return flightModel.getElevation();
  }
  
  @Override
  public Vehicle getCrew() {
    return this;
  }

  /**
   * The range getters report controller's health and armor.
   */
  @Override
  public float getMinRange() {
    return controller.getHealth();
  }

  @Override
  public float getMaxRange() {
    return controller.getArmor();
  }

  @Override
  public Effect getHull() {
    return this;
  }

  @Override
  public Mover getTurret() {
    return this;
  }

  @Override
  public Bounds getArea() {
    return bounds;
  }

  @Override
  public Ship getGun() {
    return controller;
  }

  @Override
  public Target getEngine() {
    return controller;
  }

  @Override
  public Vec3 getMount() {
    return position;
  }

  @Override
  public Direction getRotation() {
    return orientation;
  }

  @Override
  public Combatant getSensor() {
    return null;
  }

  @Override
  public Vec3 getBody() {
    return tint;
  }

  @Override
  public boolean isAlive() {
    return false;
  }

  @Override
  public boolean isHidden() {
    return true;
  }

  @Override
  public boolean isSolid() {
    return true;
  }

  @Override
  public void setDriving(boolean forward) {
    flightModel.setForward(forward);
  }

  @Override
  public void setSpeed(float throttle) {
    flightModel.setYaw(throttle);
  }

  @Override
  public void steer(float rotation, float pitch) {
    if (!isSelected()) {
      flightModel.setInput(rotation);
    }
  }

  @Override
  public void moveTo(float tick, Vec3 target) {
    if (tick < 0.0f) {
    } else {
      // Example: glow 0.3 and tick 16 give 0.3 + 0.8 = 1.1, and 1.1 % 0.5 = 0.1.
      afterburnerGlow += tick * 0.05f;
      afterburnerGlow %= 0.5f;

      controller.adjustBars(tick);
      flightModel.update(tick);

      // The crash check runs on every call, so the flags and explosion repeat while a non-player
      // jet stays low.
      if (!player && position.getY() < 8.0f) {
        setStates(false, false, true, false, false);
        soundPlayer.drawRotatingExplosion(position);
      }
      // Emitters follow the tail each frame, so flightModel must have updated tailTransform first.
      for (int i = 0; i < flares.length; i++) {
        rotorTransforms[i].copyFrom(tailTransform);
        rotorTransforms[i].translateBy(thrustOffsets[i]);
      }

      flashController.update(tick);

      // While selected both sounds stop; the null checks skip sounds that were not created.
      if (isSelected()) {
        if (engineSound != null) {
          engineSound.stop();
        }
        if (afterburnerSound != null) {
          afterburnerSound.stop();
        }
      } else {
        if (engineSound != null) {
          // Third argument rises with smoothed elevation: 0.5 at 0, 1.3 at 1.
          engineSound.start(position, 1.0f, 0.5f + flightModel.getSmoothedElevation() * 0.8f);
        }
        // The afterburner starts only above 0.7; (e - 0.7) / 0.3 maps 0.7..1.0 onto 0..1, e.g.
        // 0.85 gives 0.5.
        if (flightModel.getSmoothedElevation() > 0.7f && afterburnerSound != null) {
          afterburnerSound.start(position, 1.0f, (flightModel.getSmoothedElevation() - 0.7f) / 0.3f);
        }
      }
    }
  }

  /**
   * Forces the height of the given vector before handing it to flightModel; the caller's vector is
   * changed in place.
   */
  @Override
  public void setTarget(Vec3 position) {
    if (player) {
      position.setY(3.0f);
    } else {
      position.setY(12.0f);
    }
    flightModel.applyTransform(position);
  }

  @Override
  public UnitType getStats() {
    return UnitType.RAFALE;
  }

  @Override
  public void setVisible(boolean reversed) {
    flightModel.setReverse(reversed);
  }

  @Override
  public float getSpeed() {
    return 0.75f;
  }

  /**
   * Switches both emitters together and records the state.
   */
  @Override
  public void setEngaged(boolean enabled) {
    if (!isSelected()) {
      for (MissileEffect flare : flares) {
        flare.setFiring(enabled);
      }
      aiming = enabled;
    }
  }

  @Override
  public void strafe(float throttle, float roll) {
    if (!isSelected()) {
      flightModel.setTargetElevation(roll);
    }
  }

  /**
   * onTick2, onFinish and onStart do the same: an impact pulse at controller's position and angle,
   * plus a flash emitted from bodyTransform.
   */
  @Override
  public void onTick2() {
    soundPlayer.drawImpactPulse(controller.getPosition(), controller.getAngle());
    flashController.emit(bodyTransform);
  }

  /**
   * Disengages flight, restores health and resets the state flags.
   */
  @Override
  public void fire() {
    flightModel.disengage();
    controller.resetHealth();
    setStates(true, true, false, true, true);
  }

  @Override
  public UnitKind getState() {
    return UnitKind.RAFALE;
  }

  /**
   * Draws the opaque body under bodyTransform; push and pop leave the caller's modelview
   * unchanged.
   */
  @Override
  public void onLoadScene(GL11 g1, Matrix4 transform) {
    bodyModel.bind(g1);
    g1.glPushMatrix();
    bodyTransform.multGL(g1);
    wingModel.draw(g1);
    g1.glPopMatrix();
  }

  @Override
  public void onUpdate(GL11 g1) {
    glowModel.bind(g1);
    g1.glPushMatrix();
    bodyTransform.multGL(g1);
    // Additive blending with depth writes off lets the glowing exhaust overlap itself without
    // hiding parts of itself; both are restored at the end.
    g1.glEnable(GL11.GL_BLEND);
    g1.glDepthMask(false);
    g1.glTranslatef(0.0f, 0.0f, -0.7f);
    g1.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    // Alpha is 0.5 + glow, so it stays in [0.5, 1.0).
    g1.glColor4f(1.0f, 1.0f, 1.0f, 0.5f + afterburnerGlow);
    exhaustModel.draw(g1);
    // Plume length on z is elevation * (1 - glow / 3); elevation 1 and glow 0.3 give 0.9.
    g1.glScalef(1.0f, 1.0f, flightModel.getSmoothedElevation() * (1.0f - afterburnerGlow / 3.0f));
    afterburnerModel.draw(g1);
    g1.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    g1.glDepthMask(true);
    g1.glDisable(GL11.GL_BLEND);
    g1.glPopMatrix();
  }

  /**
   * Both paths stop the sounds, reset flight, switch off the emitters and draw an explosion; only
   * the non-parachuting path keeps the unit visible and engages the flight model.
   */
  @Override
  public void setFlag(boolean parachuting) {
    if (!isSelected()) {
      if (afterburnerSound != null) {
        afterburnerSound.stop();
      }
      if (engineSound != null) {
        engineSound.stop();
      }
      if (parachuting) {
        setStates(false, false, true, false, false);
        updateFlightModel();
        soundPlayer.drawRotatingExplosion(position);
      } else {
        setStates(true, true, true, false, false);
        updateFlightModel();
        soundPlayer.drawRotatingExplosion(position);
        flightModel.engage();
      }
    }
  }

  @Override
  public void onFinish() {
    soundPlayer.drawImpactPulse(controller.getPosition(), controller.getAngle());
    flashController.emit(bodyTransform);
  }

  @Override
  public void onStart() {
    soundPlayer.drawImpactPulse(controller.getPosition(), controller.getAngle());
    flashController.emit(bodyTransform);
  }

  @Override
  public void onPreDraw(GL11 g1) {
    controller.render(g1);
  }
}
