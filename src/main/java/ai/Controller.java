package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents an abstract vehicle controller
 */
public interface Controller {

    /**
     * Prepares the controller
     */
    void update();

    /**
     * Animates the controller
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    void update(float deltaTime, Vec3 height);

    /**
     * Sets the current vehicle controlled by the controller
     *
     * @param owner the owner to set
     */
    void setOwner(Vehicle2 owner);

    /**
     * Sets the controller state
     *
     * @param enable true to enable the controller
     */
    void setEnabled(boolean enable);

    /**
     * Gets the current vehicle controlled by the controller
     *
     * @return the current vehicle
     */
    Vehicle2 getOwner();
}
