/*
 * A spatial tree whose constructor halves its box down to a minimum size. Double-sided primitives
 * are stored at the deepest node whose child box holds them whole. Searches skip nodes by box
 * tests, run each node's items through the filter, then visit the children that received items:
 * the low child is a recursive call, while the high child continues the same loop. SpatialIndex
 * collects node and depth counts during building and hit results during searches.
 */
package app.graphics.math;

public final class OctreeNode {

	private BoundingBox	box;
	private boolean		subdivided	= true;
	private int			count		= 0;
	private LinkedQueue	items		= new LinkedQueue();

	private OctreeNode	low			= null;
	private OctreeNode	high		= null;

	/**
	 * Set when an insert reaches that child, so searches skip children that never got items.
	 */
	private boolean		lowHasItems	= false;
	private boolean		highHasItems= false;

	public OctreeNode(SpatialIndex builder, int level, float minX, float maxX, float minY, float maxY,
			float minZ, float maxZ, float minSize) {
		builder.visitCount++;
		// leafCount ends as the deepest level built and visitCount as the number of nodes.
		if (builder.leafCount < level)
			builder.leafCount = level;
		box = new BoundingBox(minX, maxX, minY, maxY, minZ, maxZ);
		float dx = maxX - minX;
		float dy = maxY - minY;
		float dz = maxZ - minZ;
		// Splitting stops once no extent exceeds minSize; otherwise the longest axis is halved.
		// For an 8 by 3 by 2 box with minSize 2, x is split twice, giving 2 by 3 by 2, then y is
		// split, giving a 2 by 1.5 by 2 leaf three levels down.
		if (!(dx > minSize) && !(dy > minSize) && !(dz > minSize)) {
			subdivided = false;
			return;
		}
		if (dx > dy && dx > dz) {
			low = new OctreeNode(builder, level + 1, minX, minX + dx / 2, minY, maxY, minZ, maxZ, minSize);
			high = new OctreeNode(builder, level + 1, minX + dx / 2, maxX, minY, maxY, minZ, maxZ,
					minSize);
		} else if (dy > dx && dy > dz) {
			low = new OctreeNode(builder, level + 1, minX, maxX, minY, minY + dy / 2, minZ, maxZ, minSize);
			high = new OctreeNode(builder, level + 1, minX, maxX, minY + dy / 2, maxY, minZ, maxZ,
					minSize);
		} else {
			low = new OctreeNode(builder, level + 1, minX, maxX, minY, maxY, minZ, minZ + dz / 2, minSize);
			high = new OctreeNode(builder, level + 1, minX, maxX, minY, maxY, minZ + dz / 2, maxZ,
					minSize);
		}
		subdivided = true;
	}

	private boolean overlapsBox(Bounds sphere) {
		return sphere.contains(box);
	}

	public final void collectWithin(Filter iterator, Filter collector, Vec3 center, float radius) {
		OctreeNode q = this;
		while (true) {
			if (!q.box.intersectsSphere(center, radius))
				return;
			q.items.resetCursor();
			while (q.items.hasNext()) {
				Primitive tmp = (Primitive) q.items.next();
				// iterator picks the candidates; each accepted one that meets the sphere is handed
				// to collector, whose return value is ignored.
				if (iterator.accepts(tmp)) {
					if (tmp.getShape().intersectsSphere(center, radius))
						collector.accepts(tmp);
				}
			}
			if (!q.subdivided)
				return;
			if (q.lowHasItems)
				q.low.collectWithin(iterator, collector, center, radius);
			if (!q.highHasItems)
				return;
			q = q.high;
		}
	}

	public final void insert(Primitive p) {
		// Only double-sided primitives can move down. A primitive wholly inside exactly one child
		// goes to that child; all others, including single-sided ones, stay in this node's items.
		if (p.isDoubleSided() && subdivided) {
			boolean overlapsLow = low.overlapsBox(p.getShape());
			boolean overlapsHigh = high.overlapsBox(p.getShape());
			if (overlapsLow && !overlapsHigh) {
				low.insert(p);
				lowHasItems = true;
			} else if (overlapsHigh && !overlapsLow) {
				high.insert(p);
				highHasItems = true;
			} else {
				items.add(p);
				count++;
			}
		} else {
			items.add(p);
			count++;
		}
	}

	/**
	 * depth is the nearest distance recorded so far, and the nearest one after this node is
	 * returned. The box tests drop nodes that are out of reach or missed by the ray, where
	 * 1000000000 is the miss value.
	 */
	public final float findNearestHit(SpatialIndex builder, Filter iterator, float depth, Vec3 origin,
			Direction direction, float maxDistance) {
		OctreeNode q = this;
		while (true) {
			if (!q.box.intersectsSphere(origin, maxDistance))
				return depth;
			if (!(q.box.raycast(origin, direction) < 1000000000.0f))
				return depth;
			q.items.resetCursor();
			while (q.items.hasNext()) {
				Primitive tmp = (Primitive) q.items.next();
				if (!iterator.accepts(tmp))
					continue;
				float dist = tmp.getShape().raycast(origin, direction);
				// Only hits nearer than depth and within maxDistance are recorded. With hits at 7,
				// then 5, then 6, the builder is told of 7 and 5, and 5 is returned.
				if (dist < depth && dist < maxDistance) {
					builder.setHitWithDistance(dist, tmp.getObject());
					depth = dist;
				}
			}
			if (!q.subdivided)
				return depth;
			if (q.lowHasItems)
				depth = q.low.findNearestHit(builder, iterator, depth, origin, direction, maxDistance);
			if (!q.highHasItems)
				return depth;
			q = q.high;
		}
	}

	public final boolean anyHit(SpatialIndex builder, Filter iterator, Vec3 center, float radius) {
		if (!box.intersectsSphere(center, radius))
			return false;
		items.resetCursor();
		while (true) {
			if (!items.hasNext()) {
				if (!subdivided)
					return false;
				if (lowHasItems)
					if (low.anyHit(builder, iterator, center, radius))
						return true;
				if (highHasItems)
					if (high.anyHit(builder, iterator, center, radius))
						return true;
				return false;
			}
			Primitive tmp = (Primitive) items.next();
			if (!iterator.accepts(tmp))
				continue;
			if (!tmp.getShape().intersectsSphere(center, radius))
				continue;
			// Stops at the first accepted primitive that meets the sphere, searching this node's
			// own items first, then low, then high.
			builder.setHit(tmp.getObject());
			return true;
		}
	}

}
