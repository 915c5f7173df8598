package app.units;

/**
 * Marker for objects that react to units coming near them (ProximityMine).
 */
public interface Interactable {
}
