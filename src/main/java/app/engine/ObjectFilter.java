/*
 * Accepts interactive Target primitives other than the one passed to setObject, so a query can
 * skip its own target.
 */
package app.engine;

import app.graphics.math.Filter;
import app.graphics.math.Primitive;

final class ObjectFilter implements Filter
{
	private WorldRenderer owner;
	private Target target;
	
	ObjectFilter(WorldRenderer owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Until this is called, target is null and every interactive primitive passes.
	 */
	public final void setObject(Target target)
	{
		this.target = target;
	}
	
	@Override
	public final boolean accepts(Primitive prim)
	{
		Target obj = (Target) prim.getObject();
		
		return obj != target && obj.isInteractive();
	}
}
