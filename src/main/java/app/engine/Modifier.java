package app.engine;

/**
 * Effect applied to a unit.
 */
public interface Modifier
{
	/**
	 * Apply the modifier.
	 *
	 * @param unit the unit to operate on
	 */
	public void apply(Ship unit);
}
