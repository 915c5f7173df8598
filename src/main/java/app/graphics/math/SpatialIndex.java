/*
 * An octree over the extents of a given box, wrapping a root node with ray, radius and filter
 * queries. Each query first clears the shared hit result. That result can be set through setHit or
 * setHitWithDistance and is read back with getHit.
 */
package app.graphics.math;

/**
 * Recursive octree spatial map.
 */
public final class SpatialIndex {
    private OctreeNode root;
    protected int visitCount = 0;
    protected int leafCount = 0;
    private int size = 0;
    private Object hit;
    private float distance;

    public SpatialIndex(BoundingBox bound) {
        root = new OctreeNode(this, 0, bound.minX, bound.maxX, bound.minY, bound.maxY, bound.minZ, bound.maxZ, 10);
    }

    /**
     * Casts a ray through the octree and returns the nearest hit distance found.
     */
    public final float castRay(Filter watcher, Vec3 origin, Direction rayDirection, float maxDistance) {
        distance = 1000000000;
        hit = null;

        // The root receives only a copy of distance, so the returned value stays 1000000000 unless
        // the search calls setHitWithDistance.
        root.findNearestHit(this, watcher, distance, origin, rayDirection, maxDistance);
        return distance;
    }

    public final Object getHit() {
        return hit;
    }

    public final void setHit(Object hit) {
        this.hit = hit;
    }

    /**
     * Walks the octree around the given origin with the two filters.
     */
    public final void traverse(Filter watcher, Filter globalWatcher, Vec3 origin, float distance) {
        hit = null;
        root.collectWithin(watcher, globalWatcher, origin, distance);
    }

    public final void insert(Primitive prim) {
        root.insert(prim);
        // size counts insert calls, duplicates included.
        size++;
    }

    public final void setHitWithDistance(float dist, Object hit) {
        this.distance = dist;
        this.hit = hit;
    }

    public final boolean query(Filter watcher, Vec3 position, float radius) {
        hit = null;
        return root.anyHit(this, watcher, position, radius);
    }
}
