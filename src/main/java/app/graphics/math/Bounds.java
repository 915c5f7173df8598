package app.graphics.math;

/**
 * Bounding volume that supports ray, sphere and containment tests.
 */
public interface Bounds {
    /**
     * Returns the ray parameter of the hit, or a large sentinel on a miss.
     */
    float raycast(Vec3 origin, Direction rayDirection);
    Vec3 getCenter();
    boolean intersectsSphere(Vec3 center, float radius);
    /**
     * True when this volume lies entirely inside the argument box.
     */
    boolean contains(BoundingBox contained);
    float getRadius();
}
