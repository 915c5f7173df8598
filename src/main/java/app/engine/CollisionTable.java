/*
 * Holds a square table of collision outcomes indexed by the ordinals of two unit kinds: the moving
 * unit's kind picks the row, the struck unit's kind the column. The constructor fills fixed
 * defaults, and setEntry can overwrite or clear any cell afterwards. resolveCollision reads the
 * cell for the two targets' current kinds, crushes the target when the cell says so, and reduces
 * the cell to a single float. Pairs never filled stay null and resolve like a pass.
 */
package app.engine;

import java.lang.reflect.Array;

/**
 * Rows are not mirrored: the cell for A into B says nothing about B into A, e.g. INTERDICTOR into
 * TANK is blocked while TANK into INTERDICTOR has no cell at all.
 */
public final class CollisionTable
{
	/** Outcome of a collision, indexed by the kinds of both units. */
	private WeightedTarget[][] table;

	/**
	 * Every cell starts null and only the pairs assigned below get an outcome; the weight of a
	 * BLOCKED or PASS cell never reaches a caller, because resolveCollision returns -1 or 0 for
	 * those.
	 */
	public CollisionTable()
	{
		// Both dimensions equal the number of UnitKind constants, so every ordinal pair is in
		// range; a new constant enlarges the table but gets no defaults until a row below names
		// it.
		int[] sizes = {UnitKind.values().length, UnitKind.values().length};
		// A two-element size array makes newInstance build the same n by n array of nulls as new
		// WeightedTarget[n][n]; the cast is needed because newInstance returns Object.
		table = (WeightedTarget[][]) Array.newInstance(WeightedTarget.class, sizes);
		// The RAFALE row holds only this cell, so a RAFALE running into any other kind resolves to
		// 0.
		table[UnitKind.RAFALE.ordinal()][UnitKind.AIROBSTACLE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		// A CRUSH weight is what resolveCollision returns after destroying the target, e.g. TANK
		// into PROP crushes the prop and yields 5.
		table[UnitKind.TANK.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TANK.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TANK.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 1.0);
		table[UnitKind.TANK.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.TANK.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		// A zero-weight crush still calls onTick on the mine, yet the caller gets 0, the same
		// value as a pass or a missing cell.
		table[UnitKind.TANK.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.TANK.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TANK.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TANK.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TANK.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		// The TANK row has no INTERDICTOR cell, so a tank striking an interdictor resolves to 0
		// with no crush.
		table[UnitKind.TANK.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TANK.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		// The 5 here is never returned: a BLOCKED cell resolves to -1 whatever its weight.
		table[UnitKind.TANK.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 5.0);

		// The INTERDICTOR row repeats the TANK row cell for cell and adds a cell for its own kind
		// at the end.
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 1.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 5.0);
		table[UnitKind.INTERDICTOR.ordinal()][UnitKind.INTERDICTOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		table[UnitKind.PUNISHER.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 1.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.PUNISHER.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		// PUNISHER differs from TANK and INTERDICTOR here: it crushes a barricade for 5 instead of
		// being stopped by it.
		table[UnitKind.PUNISHER.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);

		// WALKER is stopped by ARMOR and TRUCK, which the TANK, INTERDICTOR and PUNISHER rows
		// crush for 10.
		table[UnitKind.WALKER.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 1.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.WALKER.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		table[UnitKind.VEHICLE.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 1.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		// Unlike the rows above, a VEHICLE cannot push through a TREE and is blocked.
		table[UnitKind.VEHICLE.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		// PASS leaves the result at 0 and calls nothing on the target; the TANK, INTERDICTOR,
		// PUNISHER and WALKER rows are blocked by SHIELDWALL instead.
		table[UnitKind.VEHICLE.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.PASS, (float) 0.0);
		table[UnitKind.VEHICLE.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		// TRUCK crush weights exceed VEHICLE's: props give 10 and pedestrians 5.
		table[UnitKind.TRUCK.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		// This blocked cell carries a weight of 10 that resolveCollision never returns; a truck
		// meeting a vehicle yields -1.
		table[UnitKind.TRUCK.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 10.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.PASS, (float) 0.0);
		table[UnitKind.TRUCK.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		// ARMOR crushes vehicles for 15, the largest weight in the table, shared only with TIGER,
		// and passes shield walls.
		table[UnitKind.ARMOR.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.TRUCK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 15.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.PASS, (float) 0.0);
		table[UnitKind.ARMOR.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);

		// TIGER's cells match the ARMOR row except that there is no TRUCK cell, so a tiger into a
		// truck resolves to 0.
		table[UnitKind.TIGER.ordinal()][UnitKind.PROP.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 10.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.BUILDING.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.PEDESTRIAN.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.ARMOR.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.MINE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.TREE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 5.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.VEHICLE.ordinal()] = new WeightedTarget(CollisionAction.CRUSH, (float) 15.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.PUNISHER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.WALKER.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.TANK.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.SHIELDWALL.ordinal()] = new WeightedTarget(CollisionAction.PASS, (float) 0.0);
		table[UnitKind.TIGER.ordinal()][UnitKind.BARRICADE.ordinal()] = new WeightedTarget(CollisionAction.BLOCKED, (float) 0.0);
	}

	/**
	 * Resolve a collision of source into target; a crushed target is destroyed.
	 *
	 * @param source the moving unit
	 * @param target the unit it runs into
	 *
	 * @return the weight of a crush, -1 when blocked, else 0
	 */
	public final float resolveCollision(Target source, Target target)
	{
		// Default kept when the cell is null or PASS.
		float result = (float) 0.0;
		// Both targets and the kinds from their getState must be non-null or ordinal() throws; the
		// source's kind picks the row.
		WeightedTarget entry = table[source.getState().ordinal()][target.getState().ordinal()];
		if (entry != null)
		{
			if (entry.target == CollisionAction.CRUSH)
			{
				// For a UnitStatus target, onTick drops health to 0, raises the owner's flag and
				// empties the life bar.
				target.onTick();
				// The cell is read again because onTick may change what target.getState() returns,
				// so the weight comes from the target's kind after the crush; e.g. TANK into ARMOR
				// crushes and returns 10 if the kind is unchanged, or 0 if the new kind has no
				// cell in the TANK row.
				WeightedTarget secondEntry = table[source.getState().ordinal()][target.getState().ordinal()];
				if (secondEntry != null)
					result = secondEntry.weight;
			} else
				if (entry.target == CollisionAction.BLOCKED)
					result = (float) - 1.0;
				else
					if (entry.target == CollisionAction.PASS)
						;
		}
		// Callers can tell three cases apart: a positive crush weight, -1 for blocked, and 0 for a
		// pass, a missing cell or a zero-weight crush such as a mine.
		return result;
	}

	/**
	 * Set the outcome for a pair of kinds.
	 *
	 * @param source kind of the moving unit
	 * @param target kind of the unit it runs into
	 * @param outcome the outcome
	 */
	public final void setEntry(UnitKind source, UnitKind target, WeightedTarget outcome)
	{
		// Replaces the outcome for this ordered pair only and leaves the reverse pair untouched; a
		// null outcome clears the cell so the pair resolves to 0, and the object is stored by
		// reference, not copied.
		table[source.ordinal()][target.ordinal()] = outcome;
	}
}
