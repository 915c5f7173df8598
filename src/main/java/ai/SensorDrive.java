/*
 * Scripts a vehicle that waits until a proximity trigger fires, then follows a named path. Once
 * the path is finished, it seats four pedestrians in seats 0 to 3. The constructor builds the
 * vehicle with a PathFollower2 aligned to the path start but disabled. It also creates four
 * pedestrians, each given an Approach toward a named transform. tick drives the transitions and
 * has to be called repeatedly: it enables the follower when the trigger fires and seats the
 * pedestrians at the end. isReady reports whether the vehicle and all four pedestrians are
 * selected.
 */
package ai;

import app.engine.WorldRenderer;
import app.scene.PathSource;
import app.scene.ProximityTrigger;
import app.scene.SceneRef;
import app.units.Pedestrian3;
import app.units.Vehicle;

/**
 * Represents a scripted vehicle that drives along a path when triggered and then seats four units
 */
public final class SensorDrive {

    private WorldRenderer services;
    private ProximityTrigger trigger;
    private Vehicle physics;
    private PathFollower2 controller;
    private Pedestrian3 leftSensor;
    private Approach leftDrive;
    private Pedestrian3 rightSensor;
    private Approach rightDrive;
    private Pedestrian3 frontSensor;
    private Approach frontDrive;
    private Pedestrian3 rearSensor;
    private Approach rearDrive;

    {
        this.services = WorldRenderer.getInstance();
    }

    /**
     * Creates the drive from the named trigger, path and unit transforms
     */
    public SensorDrive(String triggerName, String drivePath, String left, String right, String front, String rear) {
        this.trigger = (ProximityTrigger) this.services.getStructure(triggerName);

        this.physics = new Vehicle(false, true, false, false, false);
        this.physics.setSpeed(-90.0F);

        this.controller = new PathFollower2();
        this.controller.setOwner(this.physics);
        this.controller.setDriver(((PathSource) this.services.getStructure(drivePath)).getPath());
        // reset sets the smoother's slowdown. update then aligns the vehicle heading with the
        // first path segment and aims it 3 units along the path; both need the owner and driver
        // set just above.
        this.controller.reset();
        this.controller.update();

        this.services.registerParts(this.physics);
        this.services.addDynamic(this.controller);
        // Disabled after registration so the vehicle stays put until the trigger fires.
        this.controller.setEnabled(false);

        this.leftSensor = new Pedestrian3(false);
        this.leftDrive = new Approach();
        this.leftDrive.setOwner(this.leftSensor);
        this.leftDrive.setDestination(((SceneRef) this.services.getStructure(left)).getTransform());
        this.services.addDynamic(this.leftDrive);
        // The pedestrians are not registered with the world here; registerParts is called for them
        // only when they are seated in tick.
        this.leftDrive.update();

        this.rightSensor = new Pedestrian3(false);
        this.rightDrive = new Approach();
        this.rightDrive.setOwner(this.rightSensor);
        this.rightDrive.setDestination(((SceneRef) this.services.getStructure(right)).getTransform());
        this.services.addDynamic(this.rightDrive);
        this.rightDrive.update();

        this.frontSensor = new Pedestrian3(false);
        this.frontDrive = new Approach();
        this.frontDrive.setOwner(this.frontSensor);
        this.frontDrive.setDestination(((SceneRef) this.services.getStructure(front)).getTransform());
        this.services.addDynamic(this.frontDrive);
        this.frontDrive.update();

        this.rearSensor = new Pedestrian3(false);
        this.rearDrive = new Approach();
        this.rearDrive.setOwner(this.rearSensor);
        this.rearDrive.setDestination(((SceneRef) this.services.getStructure(rear)).getTransform());
        this.services.addDynamic(this.rearDrive);
        this.rearDrive.update();
    }

    /**
     * Returns true when the vehicle and its four units are selected
     */
    public final boolean isReady() {
        return physics.isSelected() && leftSensor.isSelected() && rightSensor.isSelected() && frontSensor.isSelected() && rearSensor.isSelected();
    }

    /**
     * Animates the structure
     */
    public final void tick() {
        if (this.trigger.isTriggered()) {
            this.controller.setEnabled(true);
            // Disabling the trigger makes this enable happen once.
            this.trigger.disable();
        }

        // PathFollower2.isFinished is false while the follower is disabled or the vehicle's turret
        // yaw exceeds 1E-09, so seating waits for both. Disabling the controller below keeps the
        // seating from repeating on later ticks.
        if (this.controller.isFinished()) {
            this.services.registerParts(this.leftSensor);
            this.controller.setEnabled(false);
            this.physics.attachSeat(this.leftSensor, 0);

            this.services.registerParts(this.rightSensor);
            this.physics.attachSeat(this.rightSensor, 1);

            this.services.registerParts(this.frontSensor);
            this.physics.attachSeat(this.frontSensor, 2);

            this.services.registerParts(this.rearSensor);
            this.physics.attachSeat(this.rearSensor, 3);
        }
    }
}
