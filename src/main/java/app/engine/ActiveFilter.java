/*
 * Accepts a scene primitive only when the Effect attached to it reports itself visible.
 */
package app.engine;

import app.graphics.math.Filter;
import app.graphics.math.Primitive;

final class ActiveFilter implements Filter
{
	private WorldRenderer buffer;
	
	ActiveFilter(WorldRenderer buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public final boolean accepts(Primitive primitive)
	{
		Effect renderer = (Effect) primitive.getObject();
		
		return renderer.isVisible();
	}

}
