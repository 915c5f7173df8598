/*
 * Unit categories that getStats reports; declaration order fixes each constant's ordinal.
 */
package app.engine;

public enum UnitType
{
	UNDESTRUCTIBLE,
	BUILDING,
	ARMOR,
	PEDESTRIAN,
	TRUCK,
	MINE,
	PROP,
	PUNISHER,
	TANK,
	INTERDICTOR,
	TREE,
	VEHICLE,
	WALKER,
	LAUNCHER,
	BEACON,
	SHIELDWALL,
	RAFALE,
	TIGER,
	BARRICADE,
	MOTHERSHIP,
	HEAVYWALKER,
	RAIDER,
	SUPERFRELON,
	DROPSHIP,
	NEURON
}
