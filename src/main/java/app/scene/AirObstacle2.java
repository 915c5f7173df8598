/*
 * Wraps a bounds object given by its owner so that it can be handed around as a target of kind
 * AIROBSTACLE that is always interactive and always alive. It has no per-tick behaviour. getEngine
 * returns this instance and getTerrain returns the stored bounds, while every other part accessor
 * returns null.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.graphics.math.Bounds;
import com.telrafen.mission.Vehicle;

final class AirObstacle2 implements Target, ObjectParts {
    private Bounds bounds;
    private Landmark5 owner;

    public AirObstacle2(Landmark5 owner, Bounds bounds) {
        this.owner = owner;
        this.bounds = bounds;
    }
    
    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final void onTick() {
    }

    @Override
    public final UnitKind getState() {
        return UnitKind.AIROBSTACLE;
    }

    @Override
    public final Effect getHull() {
        return null;
    }

    @Override
    public final Mover getTurret() {
        return null;
    }

    @Override
    public final Ship getGun() {
        return null;
    }

    /**
     * Returning this lets callers that query parts reach the target interface through the same
     * object.
     */
    @Override
    public final Target getEngine() {
        return this;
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
        return true;
    }

    @Override
    public final Bounds getTerrain() {
        return bounds;
    }
}
