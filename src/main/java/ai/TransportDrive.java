/*
 * Scripts a vehicle that follows a named path once a proximity trigger fires. At the path's end it
 * seats one pedestrian in the given slot and starts that pedestrian's Avoidance controller from
 * its seated mount. tick has to be called repeatedly to drive these transitions, and isReady
 * checks only the vehicle.
 */
package ai;

import app.engine.WorldRenderer;
import app.scene.PathSource;
import app.scene.ProximityTrigger;
import app.units.Pedestrian;

/**
 * Represents a scripted vehicle that drives along a path when triggered and then seats a unit
 */
public final class TransportDrive {

    private WorldRenderer services;
    private int slot;
    private ProximityTrigger trigger;
    private app.units.Vehicle physics;
    private PathFollower2 controller;
    private Pedestrian drive;
    private Avoidance steering;

    {
        this.services = WorldRenderer.getInstance();
    }

    /**
     * Creates the drive from the named trigger and path
     */
    public TransportDrive(String triggerName, String drivePath, float speed, int slot) {
        this.slot = slot;

        this.trigger = (ProximityTrigger) this.services.getStructure(triggerName);

        this.physics = new app.units.Vehicle(true, false, false, false, false);
        this.physics.setSpeed(speed);

        this.controller = new PathFollower2();
        this.controller.setOwner(this.physics);
        this.controller.setDriver(((PathSource) this.services.getStructure(drivePath)).getPath());
        this.controller.reset();
        this.controller.update();

        this.services.registerParts(this.physics);
        this.services.addDynamic(this.controller);
        // Disabled so the vehicle waits at the path start until the trigger fires.
        this.controller.setEnabled(false);

        this.drive = new Pedestrian(false);

        this.steering = new Avoidance();
        this.steering.setOwner(this.drive);
        this.services.addDynamic(this.steering);
        // Stays disabled until the pedestrian is seated, when tick gives it an offset and enables
        // it.
        this.steering.setEnabled(false);
        this.steering.update();
    }

    /**
     * Returns true when the vehicle is selected
     */
    public final boolean isReady() {
        return physics.isSelected();
    }

    /**
     * Animates the structure
     */
    public final void tick() {
        if (this.trigger.isTriggered()) {
            this.controller.setEnabled(true);
            this.trigger.disable();
        }

        if (this.controller.isFinished()) {
            this.services.registerParts(this.drive);

            // isFinished returns false once the controller is disabled, so this block runs a
            // single time.
            this.controller.setEnabled(false);
            this.physics.attachSeat(this.drive, this.slot);

            // Read after attachSeat, so the offset is the pedestrian's mount once seated.
            this.steering.setOffset(this.drive.getMount());
            this.steering.setEnabled(true);
        }
    }
}
