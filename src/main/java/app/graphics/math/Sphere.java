/*
 * A sphere whose origin holds its untransformed centre and whose center is that origin moved by
 * translate or transform; all queries use center.
 */
package app.graphics.math;

import android.util.FloatMath;

import io.DataSource;
import io.FileSystem;

public final class Sphere implements Bounds {

	private float	radius;
	private Vec3	origin;
	private Vec3	center;

	public Sphere() {
		center = new Vec3();
		origin = new Vec3();
		radius = 0.0f;
	}

	public Sphere(float x, float y, float z, float radius) {
		this.origin = new Vec3(x, y, z);
		this.center = new Vec3(x, y, z);
		this.radius = radius;
	}

	public Sphere(String fileName) {
		this();
		DataSource s = FileSystem.openSource(fileName + ".sph", true);
		// Java evaluates arguments left to right, so the first three floats are x, y and z, and
		// the radius follows.
		origin.set(s.readFloat(), s.readFloat(), s.readFloat());
		radius = s.readFloat();
		center.set(origin);
		s.close();
	}

	@Override
	public final float raycast(Vec3 origin, Direction d) {
		// The parameter origin hides the field. v is the centre offset's length along d, and m is
		// the squared distance from the centre to the ray's line; the result is the near hit when
		// the start is outside and the far hit when it is inside. Centre (0,0,5), radius 1, start
		// (0,0,0) and d (0,0,1) give v 5, m 0 and a distance of 4.
		float dx = center.getX() - origin.getX();
		float dy = center.getY() - origin.getY();
		float dz = center.getZ() - origin.getZ();
		float v = d.getX() * dx + d.getY() * dy + d.getZ() * dz;
		float temp = dx * dx + dy * dy + dz * dz;
		float rs = radius * radius;
		if (v < 0.0f && temp > radius * radius)
			return 1000000000.0f;
		float m = temp - v * v;
		if (m > rs)
			return 1000000000.0f;
		float q = FloatMath.sqrt(rs - m);
		if (temp > rs)
			return v - q;
		return v + q;
	}

	@Override
	public final Vec3 getCenter() {
		return center;
	}

	public final void translate(Vec3 otherCenter) {
		// The offset is added to origin, not to center, so repeated calls do not accumulate.
		center.set(origin.getX() + otherCenter.getX(), origin.getY() + otherCenter.getY(), origin.getZ()
				+ otherCenter.getZ());
	}

	public final void transform(Matrix4 m) {
		m.transformVector(center, origin);
	}

	public final Vec3 getCenter2() {
		return center;
	}

	@Override
	public final boolean intersectsSphere(Vec3 otherCenter, float otherRadius) {
		float thisDistance = radius + otherRadius;
		// The comparison is strict: spheres of radius 1 and 2 with centres 3 apart do not count as
		// intersecting.
		return center.distanceSquaredTo(otherCenter) < thisDistance * thisDistance;
	}

	@Override
	public final boolean contains(BoundingBox b) {
		return center.getX() - radius >= b.minX && center.getX() + radius <= b.maxX
				&& center.getY() - radius >= b.minY && center.getY() + radius <= b.maxY
				&& center.getZ() - radius >= b.minZ && center.getZ() + radius <= b.maxZ;
	}

	@Override
	public final float getRadius() {
		return radius;
	}

}
