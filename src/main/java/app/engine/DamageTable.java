/*
 * Maps each pair of weapon kind and unit kind to a Modifier, and also offers a static test of
 * whether two non-dirty ships are both RAFALE or TIGER units. The constructor fills a 2-D array
 * indexed first by WeaponType ordinal and then by UnitType ordinal, and any cell it never assigns
 * stays null. getDamage reads the cell for the given weapon and for the UnitType returned by the
 * ship's getStats(), passing a null cell straight back. setDamage overwrites a single cell after
 * construction; for example, setDamage(GUN, PEDESTRIAN, m) fills a cell the constructor leaves
 * null, and later getDamage calls for that pair return m.
 */
package app.engine;

/**
 * Every cell is addressed as damageTable[weapon.ordinal()][unitType.ordinal()], and the rows are
 * counted by UnitType.values().length. Each WeaponType ordinal must therefore stay below that
 * count, or the lookup and store methods throw ArrayIndexOutOfBoundsException.
 */
public final class DamageTable {
	/**
	 * A table of damage values for each possible source and target
	 *
	 * @see WeaponType
	 * @see UnitType
	 */
	private Modifier[][] damageTable;

	/**
	 * Check if both ships is a rafale or tiger class ships
	 * 
	 * @return true if both ships are tiger or rafale type, otherwise false
	 */
	public static boolean areBothRafaleOrTiger(Ship source, Ship collider) {
		//Skip dirty ships
		if(source.isDirty() || collider.isDirty()) {
			// A dirty flag on either ship makes the answer false even when both unit types would
			// match, so the type comparison below is reached only for two non-dirty ships.
			return false;
		}
		
		//Grab the ships' stats
		UnitType sourceType = source.getStats();
		// getStats() yields a UnitType, so the test compares enum constants by identity: RAFALE
		// with TIGER gives true, TIGER with TIGER gives true, and RAFALE with TANK gives false.
		UnitType colliderType = collider.getStats();

		//Check unit types
		return (sourceType == UnitType.RAFALE || sourceType == UnitType.TIGER) &&
			   (colliderType == UnitType.RAFALE || colliderType == UnitType.TIGER);
	}
	
	/**
	 * Constructs a damage table
	 */
	public DamageTable() {
		//Allocate damage table (both dimensions sized by the unit types)
		damageTable = new Modifier[UnitType.values().length][UnitType.values().length];
		
		//Undestructible
		damageTable[WeaponType.BEAM.ordinal()][UnitType.UNDESTRUCTIBLE.ordinal()] = new DifficultyScaler(0);
		// UNDESTRUCTIBLE gets a cell only in the BEAM and BUBBLE rows, both built with 0, so every
		// other weapon returns null for it. The BUBBLE block below never touches this cell, so
		// this SpeedModifier survives. The EXPLOSION row that follows holds a single cell,
		// PEDESTRIAN, so every other explosion lookup is null.
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.UNDESTRUCTIBLE.ordinal()] = new SpeedModifier(0);
		
		//Explosion
		damageTable[WeaponType.EXPLOSION.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new DifficultyScaler(100);

		//Beam
		damageTable[WeaponType.BEAM.ordinal()][UnitType.BUILDING.ordinal()] = new DifficultyScaler(5);
		// ARMOR is the one BEAM cell built as a SpeedScaler, while the rest of the row uses
		// DifficultyScaler. For example, getDamage(BEAM, ship) for a ship whose getStats() is
		// ARMOR returns this SpeedScaler(5).
		damageTable[WeaponType.BEAM.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.TRUCK.ordinal()] = new DifficultyScaler(10);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.MINE.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.PROP.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.PUNISHER.ordinal()] = new DifficultyScaler(1);
		// The argument is a float; .5f passes 0.5, the only fractional value in the BEAM row.
		damageTable[WeaponType.BEAM.ordinal()][UnitType.TANK.ordinal()] = new DifficultyScaler(.5f);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.INTERDICTOR.ordinal()] = new DifficultyScaler(1);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.TREE.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.VEHICLE.ordinal()] = new DifficultyScaler(60);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.WALKER.ordinal()] = new DifficultyScaler(5);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new DifficultyScaler(5);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.LAUNCHER.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.BEACON.ordinal()] = new DifficultyScaler(0);
		// SHIELDWALL has a cell only here and in the GATLINGBEAM row, both 0; every other weapon
		// returns null for it.
		damageTable[WeaponType.BEAM.ordinal()][UnitType.SHIELDWALL.ordinal()] = new DifficultyScaler(0);
		// TIGER cells exist only in the BEAM, GATLINGBEAM, GATLING and LASERGUN rows. CANNON,
		// ROCKET, BUBBLE, FLAMER, GUN, MISSILE and MINE return null for TIGER, even though all of
		// these except MINE set a RAFALE cell. So the two types can react differently to the same
		// weapon.
		damageTable[WeaponType.BEAM.ordinal()][UnitType.RAFALE.ordinal()] = new DifficultyScaler(10);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.TIGER.ordinal()] = new DifficultyScaler(10);
		// BARRICADE is 0 for BEAM but 1 in the GATLINGBEAM row.
		damageTable[WeaponType.BEAM.ordinal()][UnitType.BARRICADE.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.BEAM.ordinal()][UnitType.MINE.ordinal()] = new DifficultyScaler(100);
		
		//Gatling beam
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.BUILDING.ordinal()] = new DifficultyScaler(5);
		// The GATLINGBEAM row repeats the BEAM row cell for cell, except that PUNISHER is 0.2
		// instead of 1 and BARRICADE is 1 instead of 0. It also has no UNDESTRUCTIBLE cell, so
		// that lookup returns null here.
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.TRUCK.ordinal()] = new DifficultyScaler(10);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.MINE.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.PROP.ordinal()] = new DifficultyScaler(100);
		// The float .2f passes 0.2, the lowest PUNISHER value in the table.
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.PUNISHER.ordinal()] = new DifficultyScaler(.2f);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.TANK.ordinal()] = new DifficultyScaler(.5f);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.INTERDICTOR.ordinal()] = new DifficultyScaler(1);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.TREE.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.VEHICLE.ordinal()] = new DifficultyScaler(60);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.WALKER.ordinal()] = new DifficultyScaler(5);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new DifficultyScaler(5);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.LAUNCHER.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.BEACON.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.SHIELDWALL.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.RAFALE.ordinal()] = new DifficultyScaler(10);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.TIGER.ordinal()] = new DifficultyScaler(10);
		// This differs from the BEAM row, where BARRICADE gets 0.
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.BARRICADE.ordinal()] = new DifficultyScaler(1);
		damageTable[WeaponType.GATLINGBEAM.ordinal()][UnitType.MINE.ordinal()] = new DifficultyScaler(100);

		//Gatling
		damageTable[WeaponType.GATLING.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedScaler(1);
		// Every GATLING cell is a SpeedScaler. The row has no MINE, SHIELDWALL or UNDESTRUCTIBLE
		// cell, so those targets return null for this weapon.
		damageTable[WeaponType.GATLING.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.PROP.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.TANK.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.TREE.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedScaler(40);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.WALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.BEACON.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.TIGER.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GATLING.ordinal()][UnitType.BARRICADE.ordinal()] = new SpeedScaler(3);
		// MOTHERSHIP has cells only in the GATLING (0.1), LASERGUN (0.1) and MISSILE (5) rows.
		damageTable[WeaponType.GATLING.ordinal()][UnitType.MOTHERSHIP.ordinal()] = new SpeedScaler(.1f);

		//Laser gun
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedScaler(1);
		// The LASERGUN row matches the GATLING row in unit types, modifier kind and values, except
		// TANK, which is 0.1 here against 1 there.
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.PROP.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.TANK.ordinal()] = new SpeedScaler(.1f);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.TREE.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedScaler(40);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.WALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.BEACON.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.TIGER.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.BARRICADE.ordinal()] = new SpeedScaler(3);
		damageTable[WeaponType.LASERGUN.ordinal()][UnitType.MOTHERSHIP.ordinal()] = new SpeedScaler(.1f);

		//Cannon
		damageTable[WeaponType.CANNON.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedModifier(100);
		// The CANNON row uses SpeedModifier except for RAFALE and BARRICADE, which are built as
		// SpeedScaler. TIGER, MINE, SHIELDWALL, MOTHERSHIP and UNDESTRUCTIBLE get no cell, so
		// those lookups return null.
		damageTable[WeaponType.CANNON.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.PROP.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedModifier(5);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.TANK.ordinal()] = new SpeedModifier(25);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.TREE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.WALKER.ordinal()] = new SpeedModifier(90);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedModifier(90);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.BEACON.ordinal()] = new SpeedModifier(20);
		// Like BARRICADE below, this cell is a SpeedScaler, although the rest of the row uses
		// SpeedModifier.
		damageTable[WeaponType.CANNON.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.CANNON.ordinal()][UnitType.BARRICADE.ordinal()] = new SpeedScaler(20);

		//Rocket
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedModifier(10);
		// The ROCKET row covers the same unit types as CANNON except BARRICADE, which stays null.
		// It uses lower values for BUILDING and ARMOR (10), WALKER and HEAVYWALKER (7), LAUNCHER
		// (50) and BEACON (0). RAFALE again takes a SpeedScaler.
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedModifier(10);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.PROP.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedModifier(5);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.TANK.ordinal()] = new SpeedModifier(25);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.TREE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.WALKER.ordinal()] = new SpeedModifier(7);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedModifier(7);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedModifier(50);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.BEACON.ordinal()] = new SpeedModifier(0);
		damageTable[WeaponType.ROCKET.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(100);

		//Bubble
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedModifier(100);
		// The BUBBLE row equals the ROCKET row except BUILDING, which is 100 instead of 10. It
		// also adds a BARRICADE cell of 0, and it keeps the UNDESTRUCTIBLE cell set near the top
		// of the constructor.
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedModifier(10);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.PROP.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedModifier(5);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.TANK.ordinal()] = new SpeedModifier(25);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.TREE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.WALKER.ordinal()] = new SpeedModifier(7);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedModifier(7);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedModifier(50);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.BEACON.ordinal()] = new SpeedModifier(0);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.BUBBLE.ordinal()][UnitType.BARRICADE.ordinal()] = new SpeedModifier(0);

		//Flamer
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.BUILDING.ordinal()] = new DifficultyScaler(0);
		// The FLAMER row is all DifficultyScaler except ARMOR, which is a SpeedScaler. BUILDING,
		// PUNISHER, TANK, BEACON, RAFALE and BARRICADE are built with 0 rather than left null.
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(1.5f);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.TRUCK.ordinal()] = new DifficultyScaler(15);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.PROP.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.PUNISHER.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.TANK.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.INTERDICTOR.ordinal()] = new DifficultyScaler(9);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.TREE.ordinal()] = new DifficultyScaler(100);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.VEHICLE.ordinal()] = new DifficultyScaler(30);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.WALKER.ordinal()] = new DifficultyScaler(6);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new DifficultyScaler(6);
		// The float 1.5f passes 1.5; ARMOR above uses the same number but as a SpeedScaler.
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.LAUNCHER.ordinal()] = new DifficultyScaler(1.5f);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.BEACON.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.RAFALE.ordinal()] = new DifficultyScaler(0);
		damageTable[WeaponType.FLAMER.ordinal()][UnitType.BARRICADE.ordinal()] = new DifficultyScaler(0);

		//Simple gun
		damageTable[WeaponType.GUN.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedScaler(1);
		// The GUN row is all SpeedScaler. It has no PEDESTRIAN, TREE, TIGER or BARRICADE cell, so
		// a gun hit on those unit types returns null.
		damageTable[WeaponType.GUN.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GUN.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.GUN.ordinal()][UnitType.PROP.ordinal()] = new SpeedScaler(100);
		damageTable[WeaponType.GUN.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GUN.ordinal()][UnitType.TANK.ordinal()] = new SpeedScaler(.5f);
		damageTable[WeaponType.GUN.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.GUN.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedScaler(5);
		damageTable[WeaponType.GUN.ordinal()][UnitType.WALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GUN.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedScaler(1);
		damageTable[WeaponType.GUN.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedScaler(20);
		damageTable[WeaponType.GUN.ordinal()][UnitType.BEACON.ordinal()] = new SpeedScaler(0);
		damageTable[WeaponType.GUN.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedScaler(20);

		//Missile
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedModifier(100);
		// The MISSILE row is all SpeedModifier and is the widest row, reaching RAIDER and
		// MOTHERSHIP in addition to the usual unit types.
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.PROP.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedModifier(5);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.TANK.ordinal()] = new SpeedModifier(25);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.TREE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.WALKER.ordinal()] = new SpeedModifier(30);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedModifier(30);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.BEACON.ordinal()] = new SpeedModifier(0);
		// At 1000, this is the largest number in the table; every other cell is 100 or below.
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.BARRICADE.ordinal()] = new SpeedModifier(1000);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.RAFALE.ordinal()] = new SpeedModifier(100);
		// RAIDER gets a cell in no other row, so every other weapon returns null for it.
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.RAIDER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MISSILE.ordinal()][UnitType.MOTHERSHIP.ordinal()] = new SpeedModifier(5);
		
		//Mine
		damageTable[WeaponType.MINE.ordinal()][UnitType.BUILDING.ordinal()] = new SpeedModifier(100);
		// Each of the thirteen MINE-weapon cells is SpeedModifier(100). BEACON, RAFALE, TIGER,
		// BARRICADE and every other unit type not listed here return null for this weapon.
		damageTable[WeaponType.MINE.ordinal()][UnitType.ARMOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.PEDESTRIAN.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.TRUCK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.PROP.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.PUNISHER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.TANK.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.INTERDICTOR.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.TREE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.VEHICLE.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.WALKER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.HEAVYWALKER.ordinal()] = new SpeedModifier(100);
		damageTable[WeaponType.MINE.ordinal()][UnitType.LAUNCHER.ordinal()] = new SpeedModifier(100);
	}

	/**
	 * Gets the damage which given weapon does on given ship. If no damage
	 * entry is set will return null.
	 * 
	 * @param weapon
	 *            The weapon type to grab the damage for
	 * @param ship
	 *            The ship to grab the damage for
	 * @return The damage found in the table
	 */
	public final Modifier getDamage(WeaponType weapon, Ship ship) {
		//Grab damage in table
		return damageTable[weapon.ordinal()][ship.getStats().ordinal()];
	}

	/**
	 * Sets an effect in the damage table
	 */
	public final void setDamage(WeaponType weapon, UnitType entity, Modifier damage) {
		//Store damage in table
		damageTable[weapon.ordinal()][entity.ordinal()] = damage;
	}
}
