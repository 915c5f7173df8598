/*
 * Rejects the excluded unit, units failing isAlive2, and units for which the spawner finds no
 * damage with the configured weapon; configure must run before accepts, since both fields start
 * null.
 */
package app.engine;

import app.graphics.math.Primitive;
import app.graphics.math.Filter;

final class TargetFilter implements Filter
{
		private WeaponType weapon;

		private WorldRenderer game;

		TargetFilter(WorldRenderer game)
		{
			this.game = game;
		}

		/**
		 * @param excluded unit to reject
		 * @param weapon weapon used to find a target
		 */
		public final void configure(Ship excluded,
		                            WeaponType weapon)
		{
			this.excluded = excluded;
			this.weapon = weapon;
		}

		private Ship excluded;

		@Override
		public final boolean accepts(Primitive n1)
		{
			Ship unit = (Ship) n1.getObject();
			return (unit != excluded) && (unit.isAlive2()) && (game.spawner.getDamage(weapon, (Ship) n1.getObject()) != null);
		}
	}
