package app.engine;

public final class DifficultyScaler implements Modifier
{
	/** Amount passed to the unit, scaled by the difficulty setting. */
	private float hostility;

	/**
	 * Build a new difficulty scaler.
	 *
	 * @param hostility amount at normal difficulty
	 */
	public DifficultyScaler(float hostility)
	{
		this.hostility = hostility;
	}

	@Override
	public final void apply(Ship unit)
	{
		float adjusted = hostility;
		// Scaling applies only to dirty units: difficulty 0 halves the amount and 2 raises it by
		// half, so 10 becomes 5 or 15.
		if (unit.isDirty())
		{
			if (com.telrafen.mission.GameSettings.difficulty == 0)
				adjusted = hostility * (float) 0.5;
			else if (com.telrafen.mission.GameSettings.difficulty == 2)
				adjusted = hostility * (float) 1.5;
		}

		unit.setHealth(adjusted);
	}
}
