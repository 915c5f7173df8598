package app.camera;

import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;

/**
 * Weapon effects implement this so that callers can turn firing on and off.
 */
public interface Triggerable extends Mover, Effect, ObjectParts {
    public void setFiring(boolean b);
}
