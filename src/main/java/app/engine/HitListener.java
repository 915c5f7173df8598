package app.engine;

import app.graphics.math.Filter;
import app.graphics.math.Primitive;

/**
 * A collision listener that damages the ships it is called for
 * 
 * @see WorldRenderer
 */
final class HitListener implements Filter {
	/**
	 * The world renderer on which this hitlistener is running
	 *
	 * @see WorldRenderer
	 */
	private WorldRenderer source;

	/**
	 * The current weapon type which this listener has been primed against
	 *
	 * @see WeaponType
	 */
	private WeaponType weapon;

	/**
	 * Constructs a new hit listener for given world renderer
	 * 
	 * @param source The source world renderer to construct a new hit listener for
	 * @see WorldRenderer
	 */
	HitListener(WorldRenderer source) {
		//Register source
		this.source = source;
	}

	/**
	 * Informs this listener which weapon to apply on collisions.
	 * 
	 * @param wType The weapon type which to use on collided ships
	 * @see WeaponType
	 */
	public final void setWeapon(WeaponType wType) {
		//Register weapon to filter against
		weapon = wType;
	}

	/**
	 * Applies the damage of the primed weapon to the collided ship.
	 * 
	 * @param input The primitive collidee in the collision
	 * @return always true
	 */
	@Override
	public final boolean accepts(Primitive input) {
		//Compute damage using the ship
		Modifier damage =
			source.spawner.getDamage(weapon, (Ship)input.getObject());

		//Apply damage
		if(damage != null)
			damage.apply((Ship)input.getObject());

		//Add shape
		return true;
	}
}
