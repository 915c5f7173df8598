package app.engine;

import app.graphics.math.Bounds;

public interface Combatant
{
	public boolean isAlive2();

	public boolean isAlive();

	public void tick();

	/**
	 * @return the bounds of this entity
	 */
	public Bounds getTerrain();
}
