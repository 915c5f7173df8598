/*
 * Lists 21 unit and scenery kinds as enum constants, from AIROBSTACLE and PROP to MOTHERSHIP and
 * INTERDICTOR.
 */
package app.engine;

public enum UnitKind {
    AIROBSTACLE,
    PROP,
    BUILDING,
    PEDESTRIAN,
    ARMOR,
    TRUCK,
    MINE,
    TREE,
    VEHICLE,
    PUNISHER,
    WALKER,
    TANK,
    SHIELDWALL,
    BARRICADE,
    RAFALE,
    TIGER,
    SUPERFRELON,
    MOTHERSHIP,
    DROPSHIP,
    NEURON,
    INTERDICTOR
}
