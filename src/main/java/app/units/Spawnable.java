package app.units;

/**
 * Marker for objects that place units into the world (UnitSpawner, UnitSpawner2).
 */
public interface Spawnable {
}
