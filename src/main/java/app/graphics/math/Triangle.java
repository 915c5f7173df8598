package app.graphics.math;

import io.DataSource;

public final class Triangle {

	private float	v0x;
	private float	v0y;
	private float	v0z;
	private float	v1x;
	private float	v1y;
	private float	v1z;
	private float	v2x;
	private float	v2y;
	private float	v2z;

	public final float getMinX() {
		float x = v0x;
		if (v1x < x)
			x = v1x;
		if (v2x < x)
			x = v2x;
		return x;
	}

	/**
	 * Möller–Trumbore ray/triangle test. It returns t in multiples of direction, or 1000000000 for
	 * a miss. det's sign is not checked, so both faces are hit.
	 */
	public final float intersectRay(Vec3 origin, Direction direction) {
		float u;
		float v;

		// Find vectors for two edges sharing vert0
		float e1x = v1x - v0x;
		float e1y = v1y - v0y;
		float e1z = v1z - v0z;
		float e2x = v2x - v0x;
		float e2y = v2y - v0y;
		float e2z = v2z - v0z;

		// begin calculating determinant - also used to calculate U parameter
		float pvecX = direction.getY() * e2z - direction.getZ() * e2y;
		float pvecY = direction.getZ() * e2x - direction.getX() * e2z;
		float pvecZ = direction.getX() * e2y - direction.getY() * e2x;

		// If determinant is near zero, ray lies in plane of triangle
		float det = e1x * pvecX + e1y * pvecY + e1z * pvecZ;
		// A near-zero det means the ray is parallel to the triangle plane, and the division below
		// would blow up.
		if (det > -0.00001 && det < 0.00001)
			return 1000000000.0f;
		float invDet = 1.0f / det;

		// calculate distance from vert0 to ray origin
		float tvecX = origin.getX() - v0x;
		float tvecY = origin.getY() - v0y;
		float tvecZ = origin.getZ() - v0z;

		// calculate U parameter and test bound
		u = (tvecX * pvecX + tvecY * pvecY + tvecZ * pvecZ) * invDet;
		if (u < 0.0f || u > 1.0f)
			return 1000000000.0f;

		// prepare to test V parameter
		float qvecX = tvecY * e1z - tvecZ * e1y;
		float qvecY = tvecZ * e1x - tvecX * e1z;
		float qvecZ = tvecX * e1y - tvecY * e1x;

		// calculate V parameter and test bound
		v = (direction.getX() * qvecX + direction.getY() * qvecY + direction.getZ() * qvecZ) * invDet;
		if (v < 0.0f || u + v > 1.0f)
			return 1000000000.0f;

		// calculate t, ray intersects triangle
		float t = (e2x * qvecX + e2y * qvecY + e2z * qvecZ) * invDet;
		// Hits at or behind the origin, within 0.00001, count as misses.
		if (t > 0.00001)
			return t;
		return 1000000000.0f;
	}

	/**
	 * Nine floats in order: v0 xyz, v1 xyz, v2 xyz.
	 */
	public final void load(DataSource s) {
		v0x = s.readFloat();
		v0y = s.readFloat();
		v0z = s.readFloat();
		v1x = s.readFloat();
		v1y = s.readFloat();
		v1z = s.readFloat();
		v2x = s.readFloat();
		v2y = s.readFloat();
		v2z = s.readFloat();
	}

	public final float getMinY() {
		float y = v0y;
		if (v1y < y)
			y = v1y;
		if (v2y < y)
			y = v2y;
		return y;
	}

	public final float getMinZ() {
		float z = v0z;
		if (v1z < z)
			z = v1z;
		if (v2z < z)
			z = v2z;
		return z;
	}

	public final float getMaxX() {
		float x = v0x;
		if (v1x > x)
			x = v1x;
		if (v2x > x)
			x = v2x;
		return x;
	}

	public final float getMaxY() {
		float y = v0y;
		if (v1y > y)
			y = v1y;
		if (v2y > y)
			y = v2y;
		return y;
	}

	public final float getMaxZ() {
		float z = v0z;
		if (v1z > z)
			z = v1z;
		if (v2z > z)
			z = v2z;
		return z;
	}

}
