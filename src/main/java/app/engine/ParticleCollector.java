/*
 * Acts as a collector rather than a filter. Each call records the primitive's Effect and its
 * bounding sphere into the WorldRenderer's shared arrays, then accepts it.
 */
package app.engine;

import app.graphics.math.Bounds;
import app.graphics.math.Filter;
import app.graphics.math.Primitive;
import app.graphics.math.Vec3;

final class ParticleCollector implements Filter
{
	private WorldRenderer buffer;
	
	ParticleCollector(WorldRenderer buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public final boolean accepts(final Primitive primitive)
	{
		final Bounds bounds = primitive.getShape();
		final Vec3 location = bounds.getCenter();
		
		// Capacity is 500 entries. Beyond that, primitives are still accepted but not recorded.
		if (buffer.instanceCount < 500)
		{
			buffer.renderables[buffer.instanceCount] = (Effect) primitive.getObject();
			
			// Each entry takes four floats (center x, y, z, then radius), so entry 2 fills indexes
			// 8 to 11.
			buffer.sphereData[buffer.instanceCount*4] = location.getX();
			buffer.sphereData[buffer.instanceCount*4+1] = location.getY();
			buffer.sphereData[buffer.instanceCount*4+2] = location.getZ();
			buffer.sphereData[buffer.instanceCount*4+3] = bounds.getRadius();
			
			buffer.instanceCount++;
		}
		
		return true;
	}

}
