/*
 * Applies its factor to a unit as damage. For a dirty unit, difficulty 0 halves the factor and
 * difficulty 2 multiplies it by 1.5, so 10 becomes 5 or 15; other difficulties leave it as is.
 */
package app.engine;

import com.telrafen.mission.GameSettings;

public final class SpeedModifier implements Modifier
{
	private float factor;
	
	public SpeedModifier(final float factor)
	{
		this.factor = factor;
	}

	@Override
	public final void apply(final Ship unit)
	{
		float f = factor;
		
		if (unit.isDirty())
		{
			if (GameSettings.difficulty == 0)
				f = factor * 0.5f;
			else if (GameSettings.difficulty == 2)
				f = factor * 1.5f;
		}
		
		unit.applyDamage(f);
	}

}
