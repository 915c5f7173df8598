/*
 * Accepts Combatant primitives whose isAlive2 is true, except the one passed to setUnit, so a
 * unit's query leaves itself out.
 */
package app.engine;

import app.graphics.math.Filter;
import app.graphics.math.Primitive;

final class UnitFilter2 implements Filter
{
	private WorldRenderer owner;
	private Combatant unit;
	
	UnitFilter2(WorldRenderer owner)
	{
		this.owner = owner;
	}
	
	public final void setUnit(Combatant unit)
	{
		this.unit = unit;
	}
	
	@Override
	public final boolean accepts(Primitive prim)
	{
		Combatant obj = (Combatant) prim.getObject();
		
		return obj != unit && obj.isAlive2();
	}
}
