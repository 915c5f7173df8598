/*
 * Direction stores a 3D vector with w set to 0, the homogeneous form of a direction, and adds the
 * cross product, length and in-place normalization used by the ray queries.
 */
package app.graphics.math;

import android.opengl.Matrix;

public final class Direction extends Vec3 {

	public final static Direction	DIR_X		= new Direction(1.0f, 0.0f, 0.0f);
	public final static Direction	DIR_Y		= new Direction(0.0f, 1.0f, 0.0f);
	public final static Direction	DIR_Z		= new Direction(0.0f, 0.0f, 1.0f);
	public final static Direction	DIR_NEG_X	= new Direction(-1.0f, 0.0f, 0.0f);
	public final static Direction	DIR_NEG_Y	= new Direction(0.0f, -1.0f, 0.0f);
	public final static Direction	DIR_NEG_Z	= new Direction(0.0f, 0.0f, -1.0f);

	public Direction() {
		this(0.0f, 0.0f, 0.0f);
	}

	public Direction(float x, float y, float z) {
		super(x, y, z);
		// Vec3's constructor writes w as 1 for points; this overwrite marks the value as a
		// direction instead.
		coords[3] = 0.0f;
	}

	/**
	 * Compute the cross product with Direction other, store the result in Direction result.
	 */
	public final void cross(Direction result, Direction other) {
		// result must be a different object from this and other, because the x written here is
		// read again when y and z are computed.
		result.coords[0] = coords[1] * other.coords[2] - coords[2] * other.coords[1];
		result.coords[1] = coords[2] * other.coords[0] - coords[0] * other.coords[2];
		result.coords[2] = coords[0] * other.coords[1] - coords[1] * other.coords[0];
	}

	/**
	 * Compute the length of this Direction object.
	 * 
	 * @return length
	 */
	public final float length() {
		return Matrix.length(coords[0], coords[1], coords[2]);
	}

	/**
	 * Normalize this Direction object.
	 */
	public final void normalize() {
		float m = length();
		// Vectors shorter than 0.000001 are left unchanged so there is no division by zero; (3, 0,
		// 4) has length 5 and becomes (0.6, 0, 0.8).
		if (m > 0.000001f) {
			coords[0] /= m;
			coords[1] /= m;
			coords[2] /= m;
		}
	}

}
