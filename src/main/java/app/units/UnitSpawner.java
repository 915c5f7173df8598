/*
 * Builds one map entity from a serialized record: draw reads the fields in a fixed order, then
 * creates a mine, a beacon, or a unit with an AI controller chosen by name prefixes. A unit's
 * controller is bound to it and added to the world's dynamic list; a non-empty behaviour name
 * leaves that controller disabled until tick enables it. The getters expose what was built, and
 * stepUnit and isDead forward to the unit.
 */
package app.units;

import ai.Approach;
import ai.AttackBehavior;
import ai.AvoidBehavior;
import ai.Avoidance;
import ai.CombatBehavior;
import ai.Controller;
import ai.Interception;
import ai.Pursuit;
import ai.SeekBehavior;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.WorldRenderer;
import io.DataSource;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class UnitSpawner implements Updatable, GlDrawable, Labeled, Spawnable {

  private Controller controller;
  private Vehicle2 unit;
  private Beacon beacon;
  private String unitName;
  private String behaviourName;

  @Override
  public String getLabel() {
    return unitName;
  }

  /**
   * This is the loading step: the record must supply name, transform, speed, type, controller name
   * and behaviour name in this order, since reading out of order shifts every later field.
   */
  @Override
  public void draw(DataSource source, GL11 g, String s, String s1) {
    Vec3 position;
    Matrix4 transform;
    unitName = source.readName();
    transform = new Matrix4();
    source.writeTo(transform);
    position = new Vec3();
    transform.extractTranslation(position);
    float speed = source.readFloat();
    String type = source.readName();
    // This local shadows the controller field, so the field is written through this.
    String controller = source.readName();
    behaviourName = source.readName();

    WorldRenderer world = WorldRenderer.getInstance();

    // Mines and beacons get no unit or controller, so getUnit and getController stay null for a
    // fresh spawner.
    if (type.startsWith("mine")) {
      Mine mine = new Mine();
      mine.setTransform(position);
      world.registerParts(mine);
    } else if (type.startsWith("beacon")) {
      beacon = new Beacon();
      beacon.setTransform(position);
      world.registerParts(beacon);
    } else {
      // Only guard, mover and trackplayer leave walks false; none also builds the unit without a
      // controller.
      boolean walks = false;
      boolean hasBehaviour = true;
      // Prefixes are tested in order with startsWith; unknown names fall back to Approach with
      // walks on.
      if (controller.startsWith("guard")) {
        this.controller = new Avoidance();
      } else if (controller.startsWith("walker")) {
        walks = true;
        this.controller = new AvoidBehavior();
      } else if (controller.startsWith("mover")) {
        this.controller = new CombatBehavior();
        walks = false;
      } else if (controller.startsWith("heavywalker")) {
        this.controller = new Pursuit();
        walks = true;
      } else if (controller.startsWith("punisher")) {
        this.controller = new Interception();
        walks = true;
      } else if (controller.startsWith("trackplayer")) {
        this.controller = new SeekBehavior();
      } else if (controller.startsWith("defend")) {
        walks = true;
        this.controller = new AttackBehavior();
      } else if (controller.startsWith("fixed")) {
        this.controller = new Approach();
        walks = true;
      } else if (controller.startsWith("none")) {
        this.controller = null;
        walks = true;
        hasBehaviour = false;
      } else {
        this.controller = new Approach();
        walks = true;
      }
      // copcar and swatcar are tested before cop and swat, so the vehicle wins; military and
      // bazooka differ only in Pedestrian4's missile flag, and anything unmatched becomes an
      // ArmorVehicle built with g.
      if (type.startsWith("tank")) {
        unit = new TankEntity(walks, true);
      } else if (type.startsWith("trooper")) {
        unit = new Pedestrian2(walks, true);
      } else if (type.startsWith("military")) {
        unit = new Pedestrian4(false, walks, true);
      } else if (type.startsWith("bazooka")) {
        unit = new Pedestrian4(true, walks, true);
      } else if (type.startsWith("trooper")) {
        unit = new Pedestrian2(walks, true);
      } else if (type.startsWith("copcar")) {
        unit = new Vehicle(true, false, false, walks, false);
      } else if (type.startsWith("swatcar")) {
        unit = new Vehicle(false, true, false, walks, false);
      } else if (type.startsWith("cop")) {
        unit = new Pedestrian(walks);
      } else if (type.startsWith("police")) {
        unit = new Vehicle(true, false, false, walks, false);
      } else if (type.startsWith("swat")) {
        unit = new Pedestrian3(walks);
      } else if (type.startsWith("walker")) {
        unit = new TripodWalker(walks, true, false);
      } else if (type.startsWith("heavywalker")) {
        unit = new HeavyWalkerUnit(walks, true, false);
      } else if (type.startsWith("punisher")) {
        unit = new PunisherUnit(walks, false);
      } else if (type.startsWith("watertruck")) {
        unit = new FireTruck2(walks);
      } else if (type.startsWith("firetruck")) {
        unit = new FireTruck(walks, hasBehaviour);
      } else if (type.startsWith("ambulance")) {
        unit = new Vehicle(false, false, true, walks, false);
      } else if (type.startsWith("superfrelon")) {
        unit = new SuperfrelonUnit(true);
      } else if (type.startsWith("dropship")) {
        unit = new Dropship(true, false);
      } else if (type.startsWith("interdictor")) {
        unit = new Interdictor(walks, true);
      } else {
        unit = new ArmorVehicle(g, walks, true, false);
      }
      unit.setTarget(position);
      unit.setSpeed(speed);
      // The controller takes the unit, updates once and joins the world's dynamic list; without
      // one, the unit's state flags are set directly.
      if (this.controller != null) {
        this.controller.setOwner(unit);
        this.controller.update();
        world.addDynamic(this.controller);
      } else {
        unit.setStates(true, false, false, false, false);
      }
      world.registerParts(unit);
      // A named behaviour defers the controller until tick enables it.
      if (!behaviourName.equals("") && this.controller != null) {
        this.controller.setEnabled(false);
      }
    }
  }

  public Vehicle2 getUnit() {
    return unit;
  }

  public Beacon getBeacon() {
    return beacon;
  }

  public Controller getController() {
    return controller;
  }

  public void stepUnit() {
    unit.fire();
  }

  /**
   * Reports the unit's isSelected flag.
   */
  public boolean isDead() {
    return unit.isSelected();
  }

  @Override
  public void tick() {
    if (controller != null) {
      controller.setEnabled(true);
    }
  }

}
