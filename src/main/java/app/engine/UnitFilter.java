package app.engine;

import app.graphics.math.Filter;
import app.graphics.math.Primitive;
import app.scene.ShieldWall;

/** Accepts interactive targets other than the excluded one and shield walls. */
final class UnitFilter implements Filter
{
	private Target excluded;
	private WorldRenderer game;

	UnitFilter(WorldRenderer game)
	{
		this.game = game;
	}

	/**
	 * @param excluded target to reject
	 */
	public final void setExcluded(Target excluded)
	{
		this.excluded = excluded;
	}

	@Override
	public final boolean accepts(Primitive n1)
	{
		// The cast throws ClassCastException if the primitive holds something other than a Target.
		Target candidate = (Target) n1.getObject();
		// Shield walls are rejected even when interactive. While excluded is unset, only the other
		// two checks apply.
		return (candidate != excluded) && (candidate.isInteractive()) && (! (candidate instanceof ShieldWall));
	}
}
