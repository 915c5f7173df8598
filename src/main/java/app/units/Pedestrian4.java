/*
 * Drives one foot unit through five exclusive animation modes, each owned by its own controller:
 * dying (deathController, started by tick), hit (runController, started by setHealth), idle
 * (idleController, restarted by updateIdle and shown while isSelected), aiming (turnController,
 * toggled by setEngaged) and walking (walkController, the fallback). moveTo, onLoadScene and
 * onUnloadScene pick the active controller by the same priority: firing, then attacking, then
 * isSelected, then aiming, else walking. The controllers share this object's matrix, position, box
 * and sphere, so setTarget and turning change what every mode draws. fire clears the hit and dying
 * state so the unit can start over.
 */
package app.units;

import app.audio.SoundEffect;
import app.camera.MachineGunEffect;
import app.camera.MissileLauncher;
import app.camera.Triggerable;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.engine.Mover;
import app.engine.WorldRenderer;
import app.graphics.MeshSequence;
import app.graphics.math.Bounds;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * The accessor methods for crew, hull, turret, gun, engine and sensor all return this object, so
 * one instance fills every role.
 */
public final class Pedestrian4 extends RenderFlags implements Vehicle2, Vehicle, Effect, Combatant, Target, Ship {

  private Vec3 position = new Vec3();
  private Direction orientation = new Direction();
  private Matrix4 matrix = new Matrix4();
  private float speed = 0.0f;
  /**
   * Set by setHealth; while true runController owns updating and drawing, and tick, setHealth,
   * updateIdle and setEngaged refuse to change mode.
   */
  private boolean attacking = false;
  /**
   * Set by tick; the dying mode outranks every other mode until fire clears it.
   */
  private boolean firing = false;
  /**
   * True while turnController rather than walkController drives heading; isEngaged reports it and
   * setEngaged passes it to behaviour.
   */
  private boolean aiming = false;
  /**
   * Offset added to a copy of matrix in setEngaged to build viewMatrix, which the weapon behaviour
   * holds.
   */
  private Vec3 tint = new Vec3(-0.04f, 0.42f, 0.21f);
  private Matrix4 viewMatrix = new Matrix4();
  private Vec3 highlightColor = new Vec3(1.0f, 1.0f, 0.2f);
  /**
   * When true, moveTo skips all updates while the target is more than 14 units away.
   */
  private boolean avoidsPlayer;
  private boolean selectable;
  private BoundingBox model;
  private Sphere bounds;
  private Matrix4 transform;
  private MeshSequence bodyMesh;
  private MeshSequence legMesh;
  private MeshSequence armMesh;
  private MeshSequence headMesh;
  private Triggerable behaviour;
  private MeshSequence weaponMesh;
  private TrackAnimator walkController;
  private DebrisPiece runController;
  private FadeEffect idleController;
  private FadingCorpse deathController;
  private Turret turnController;

  private SoundEffect hitEffect;

  private SoundEffect deathEffect;

  private SoundEffect idleEffect;

  public Pedestrian4(boolean missile, boolean selectable, boolean avoidsPlayer) {
    this.avoidsPlayer = avoidsPlayer;
    this.selectable = selectable;
    // The controllers below capture transform and the mesh fields by reference at construction, so
    // these must already be assigned (setAssets is their only setter here) before the lines that
    // read them.
    PedestrianAssets.setupPedestrian4(this, missile);

    model = new BoundingBox("objects/units/pedestrians/bv");
    bounds = new Sphere(model.getCenter().getX(), model.getCenter().getY(), model.getCenter().getZ(), position.getY() + model.getRadius());
    walkController = new TrackAnimator(matrix, transform, position, model, bounds, armMesh, bodyMesh, weaponMesh);
    runController = new DebrisPiece(matrix, transform, position, model, bounds, legMesh, headMesh);
    idleController = new FadeEffect(matrix, transform, headMesh, false);
    deathController = new FadingCorpse(transform, position, bodyMesh);
    turnController = new Turret(matrix, transform, position, model, weaponMesh);
    // missile chooses a launcher with values 0 and 3000, otherwise a machine gun; both receive
    // viewMatrix, which setEngaged refreshes.
    if (missile) {
      behaviour = new MissileLauncher(this, viewMatrix, 0.0f, 3000.0f);
    } else {
      behaviour = new MachineGunEffect(this, viewMatrix);
    }
    WorldRenderer.getInstance().registerParts(behaviour);
  }
  
  /**
   * Enters idle only when not selected, hit or dying; aiming is cleared so the walk controller,
   * not the turret, owns heading afterwards.
   */
  private void updateIdle() {
    if (!isSelected() && !attacking && !firing) {
      setStates(true, true, true, false, false);
      idleController.restart();
      aiming = false;
    }
  }

  public void setAssets(Matrix4 transform, MeshSequence armMesh, MeshSequence bodyMesh, MeshSequence legMesh,
      MeshSequence headMesh, MeshSequence weaponMesh, SoundEffect hitEffect, SoundEffect idleEffect,
      SoundEffect deathEffect) {
    this.transform = transform;
    this.armMesh = armMesh;
    this.bodyMesh = bodyMesh;
    this.legMesh = legMesh;
    this.headMesh = headMesh;
    this.weaponMesh = weaponMesh;
    this.hitEffect = hitEffect;
    this.idleEffect = idleEffect;
    this.deathEffect = deathEffect;
  }

  /**
   * Starts dying with the same guard as updateIdle, so a unit already hit, dying or selected is
   * not restarted; deathController then plays until isFinished.
   */
  @Override
  public void tick() {
    if (!isSelected() && !attacking && !firing) {
      deathEffect.play(position);
      firing = true;
      setStates(true, true, false, false, false);
      deathController.restart();
    }
  }

  /**
   * Healing and damage both only try to enter idle; the amount is ignored.
   */
  @Override
  public void applyHeal(float health) {
    updateIdle();
  }

  @Override
  public void applyDamage(float damage) {
    updateIdle();

  }

  @Override
  public boolean isEngaged() {
    return aiming;
  }

  @Override
  public boolean canAim() {
    return false;
  }

  /**
   * Reports the heading of whichever controller owns rotation; setEngaged copies the value across
   * on each switch, so the reported value does not jump.
   */
  @Override
  public float getGunPitch() {
    return aiming ? turnController.getHeading() : walkController.getAngle();
  }

  @Override
  public float getTurretPitch() {
    return aiming ? turnController.getHeading() : walkController.getAngle();
  }

  @Override
  public float getTurretYaw() {
    return 0.0f;
  }

  /**
   * 100 while not selected, 0 once selected.
   */
  @Override
  public float getMinRange() {
    boolean sel = isSelected();
    return sel ? 0.0f : 100.0f;
  }

  @Override
  public float getMaxRange() {
    return 0.0f;
  }
  
  @Override
  public Vehicle getCrew() {
    return this;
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
  public Bounds getTerrain() {
    return model;
  }

  @Override
  public Ship getGun() {
    return this;
  }

  @Override
  public Target getEngine() {
    return this;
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
    return this;
  }

  @Override
  public Vec3 getBody() {
    return highlightColor;
  }

  @Override
  public boolean isAlive() {
    return selectable;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public void setDriving(boolean forward) {
  }

  @Override
  public void setSpeed(float throttle) {
    // The same value seeds both the walk angle and the turret heading; setHeightNOW also rebuilds
    // the turret matrices at once.
    walkController.setAngleAndTick(throttle);
    turnController.setHeightNOW(throttle);
  }

  /**
   * Only rotation is used: it becomes the turret turn rate while aiming and the walk speed
   * otherwise.
   */
  @Override
  public void steer(float rotation, float pitch) {
    if (aiming) {
      turnController.setTurnRate(rotation);
    } else {
      walkController.setSpeed(rotation);
    }
  }

  @Override
  public void setSpeed(float speed, boolean underground) {
  }

  @Override
  public UnitType getStats() {
    return UnitType.PEDESTRIAN;
  }

  /**
   * Negative ticks are ignored. With avoidsPlayer a squared distance above 196 freezes the unit,
   * e.g. 15 units away gives 225. Once the death animation has finished the state flags are
   * switched on every call; otherwise only the active controller advances.
   */
  @Override
  public void moveTo(float tick, Vec3 target) {
    if (tick < 0.0f) {
    } 
    else {
      if (avoidsPlayer && target.distanceSquaredTo(position) > 196.0f) {
      } else {
        if (deathController.isFinished()) {
          setStates(false, false, true, false, false);
        } else {
          if (firing) {
            deathController.advance(tick);
          } else {
            if (attacking) {
              runController.advance(tick);
            } 
            else {
              if (isSelected()) {
                idleController.advance(tick);
              } else {
                if (aiming) {
                  turnController.update(tick);
                } else {
                  walkController.tick(tick);
                }
              }
            }
          }
        }
        
      }
    }
  }

  @Override
  public void setTarget(Vec3 position) {
    // Values are copied into the shared position object, so every controller holding it sees the
    // new place; box and sphere follow, and a zero tick refreshes the walk controller without
    // advancing it.
    this.position.set(position);
    model.translate(position);
    bounds.translate(position);
    walkController.tick(0);
  }

  @Override
  public void spawn(Vec3 position, Direction orientation, float dx) {
  }

  /**
   * While hit, dying or selected, aiming is forced off whatever enabled says. Otherwise the
   * heading is handed over: entering aim seeds the turret from the walk angle, leaving aim copies
   * the turret heading back.
   */
  @Override
  public void setEngaged(boolean enabled) {
    if (attacking || isSelected() || firing) {
      aiming = false;
    } else {
      if (!aiming && enabled) {
        turnController.setHeightTarget(walkController.getAngle());
      }
      if (aiming && !enabled) {
        walkController.setAngle(turnController.getHeading());
      }
      aiming = enabled;
    }
    // viewMatrix is rebuilt whenever enabled is true, even if aiming was refused above.
    if (enabled) {
      viewMatrix.copyFrom(matrix);
      viewMatrix.translateBy(tint);
    }
    behaviour.setFiring(aiming);
  }

  @Override
  public void strafe(float throttle, float strafe) {
    // Only strafe is used, as the walk throttle.
    walkController.setThrottle(strafe);
  }

  @Override
  public void setVisible(boolean visible) {
  }

  @Override
  public float getSpeed() {
    return 0.5f;
  }

  /**
   * The idle sound plays on every call while not selected, even when updateIdle's guard changed
   * nothing.
   */
  @Override
  public void onTick() {
    if (!isSelected()) {
      updateIdle();
      idleEffect.play(position);
    }
  }

  /**
   * Clears both one-shot modes and rewinds their controllers; aiming and the walk and turret
   * headings are left as they were.
   */
  @Override
  public void fire() {
    attacking = false;
    firing = false;
    deathController.reset();
    idleController.reset();
    runController.reset();
    setStates(true, true, false, true, true);
  }

  @Override
  public UnitKind getState() {
    return UnitKind.PEDESTRIAN;
  }

  @Override
  public void onLoad(GL11 g1) {
  }

  /**
   * Uses moveTo's priority so the controller being advanced is also the one drawn.
   */
  @Override
  public void onLoadScene(GL11 g1, Matrix4 transform) {
    if (firing) {
      deathController.draw(g1);
    } else {
      if (attacking) {
        runController.render(g1);
      } else {
        if (isSelected()) {
          idleController.render(g1);
        } else {
          if (aiming) {
            turnController.draw(g1);
          } else {
            walkController.renderTracks(g1);
          }
        }
      }
    }
  }

  /**
   * Starts the hit reaction under the same guard as tick; health is ignored and aiming is dropped.
   */
  @Override
  public void setHealth(float health) {
    if (!isSelected() && !attacking && !firing) {
      hitEffect.play(position);
      attacking = true;
      setStates(true, true, true, false, false);
      runController.launch(speed);
      aiming = false;
    }
  }

  /**
   * Same selection as onLoadScene, each controller drawing under the extra transform passed in.
   */
  @Override
  public void onUnloadScene(GL11 g1, Matrix4 transform) {
    if (firing) {
      deathController.drawAt(g1, transform);
    } else {
      if (attacking) {
        runController.renderAt(g1, transform);
      } else {
        if (isSelected()) {
          idleController.renderAt(g1, transform);
        } else {
          if (aiming) {
            turnController.drawAt(g1, transform);
          } else {
            walkController.renderAt(g1, transform);
          }
        }
      }
    }
  }
}
