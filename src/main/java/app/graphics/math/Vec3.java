/*
 * A mutable point stored as x, y, z and w in one array, with w equal to 1 for points. All
 * arithmetic works in place on x, y and z and leaves w alone, so w keeps marking a point, a
 * direction or, after invalidate, an invalid value.
 */
package app.graphics.math;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL11;

public class Vec3 {

	public final static Vec3	ZERO			= new Vec3(0.0f, 0.0f, 0.0f);

	private static Vec3			UNIT_X			= new Vec3(1.0f, 0.0f, 0.0f);
	private static Vec3			UNIT_Y			= new Vec3(0.0f, 1.0f, 0.0f);
	private static Vec3			UNIT_Z			= new Vec3(0.0f, 0.0f, 1.0f);
	private static Vec3			NEG_UNIT_X		= new Vec3(-1.0f, 0.0f, 0.0f);
	private static Vec3			NEG_UNIT_Y		= new Vec3(0.0f, -1.0f, 0.0f);
	private static Vec3			NEG_UNIT_Z		= new Vec3(0.0f, 0.0f, -1.0f);

	protected float				coords[]		= { 0.0f, 0.0f, 0.0f, 1.0f };

	public Vec3() {
		this(0.0f, 0.0f, 0.0f);
	}

	public Vec3(float x, float y, float z) {
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
		coords[3] = 1.0f;
	}

	public Vec3(Vec3 p) {
		// The copy always gets a w of 1, even from a Direction or an invalidated vector.
		this(p.coords[0], p.coords[1], p.coords[2]);
	}

	public final void invalidate() {
		// The marker lives only in w, which getW exposes and which the set methods do not
		// overwrite.
		coords[3] = -10000000.0f;
	}

	public final void setX(float x) {
		coords[0] = x;
	}

	public final void set(float x, float y, float z) {
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
	}

	public final void set(Vec3 p) {
		coords[0] = p.coords[0];
		coords[1] = p.coords[1];
		coords[2] = p.coords[2];
	}

	public final void lerp(Vec3 a, Vec3 b, float percent) {
		// Each component reads only its own index, so this may also be a or b. A percent of 0
		// gives a and 1 gives b; 0.5 between (0,0,0) and (2,4,6) gives (1,2,3).
		coords[0] = a.coords[0] * (1.0f - percent) + b.coords[0] * percent;
		coords[1] = a.coords[1] * (1.0f - percent) + b.coords[1] * percent;
		coords[2] = a.coords[2] * (1.0f - percent) + b.coords[2] * percent;
	}

	public final void glTranslate(GL11 gl) {
		// Moves the current GL matrix by x, y and z.
		gl.glTranslatef(coords[0], coords[1], coords[2]);
	}

	public final float getX() {
		return coords[0];
	}

	public final float distanceTo(Vec3 p) {
		return Matrix.length(p.coords[0] - coords[0], p.coords[1] - coords[1],
				p.coords[2] - coords[2]);
	}

	public final void setY(float y) {
		coords[1] = y;
	}

	public final void translate(float x, float y, float z) {
		coords[0] += x;
		coords[1] += y;
		coords[2] += z;
	}

	public final float getY() {
		return coords[1];
	}

	public final float distanceSquaredTo(Vec3 p) {
		// Skips the square root; compare the result against squared limits, as Path.findHitInRange
		// does.
		float dx = p.coords[0] - coords[0];
		float dy = p.coords[1] - coords[1];
		float dz = p.coords[2] - coords[2];
		return dx * dx + dy * dy + dz * dz;
	}

	public final void setZ(float z) {
		coords[2] = z;
	}

	public final float getZ() {
		return coords[2];
	}

	public final void scale(float by) {
		coords[0] *= by;
		coords[1] *= by;
		coords[2] *= by;
	}

	public final void add(Vec3 p) {
		coords[0] += p.coords[0];
		coords[1] += p.coords[1];
		coords[2] += p.coords[2];
	}

	public final float getW() {
		return coords[3];
	}

	public final void subtract(Vec3 p) {
		coords[0] -= p.coords[0];
		coords[1] -= p.coords[1];
		coords[2] -= p.coords[2];
	}

	public final float dot(Vec3 p) {
		return coords[0] * p.coords[0] + coords[1] * p.coords[1] + coords[2] * p.coords[2];
	}

	@Override
	public String toString() {
		// Prints w too, so directions show 0 and invalidated vectors show the marker.
		return "Point(" + coords[0] + "," + coords[1] + "," + coords[2] + "," + coords[3] + ")";
	}

}
