package app.engine;

public final class RepairModifier implements Modifier
{
	/**
	 * Discharge the unit's shield and restore shield energy on the spawner's current unit.
	 *
	 * @param unit the unit to operate on
	 * @see Modifier#apply
	 */
	@Override
	public final void apply(Ship unit)
	{
		if (unit.isHidden2())
		{
			// Restores 25 shield energy on the spawner's current unit, not on the one passed in,
			// before discharging this unit's shield.
			WorldRenderer.getInstance().getEnvironment().getTarget().getGun().setSpeed((float) 25.0, true);
			unit.reset();
		}
	}
}
