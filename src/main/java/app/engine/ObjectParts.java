/*
 * Describes six optional parts of one object, which WorldRenderer.registerParts files into
 * separate trees and queues.
 */
package app.engine;

import com.telrafen.mission.Vehicle;

public interface ObjectParts {
    Effect getHull();

    Mover getTurret();

    Ship getGun();

    Target getEngine();

    Combatant getSensor();

    Vehicle getCrew();
}
