/*
 * A BoundingBox placed in the world by a pair of matrices: ray and sphere queries are mapped into
 * box space with inverseTransform, and the centre is mapped out with transform. The matrices are
 * kept as references, not copied. localOrigin, localDirection and center are scratch values that
 * every call rewrites.
 */
package app.graphics.math;

public final class MeshShape implements Bounds {

	private BoundingBox	body;
	private Vec3		center			= new Vec3();
	private Matrix4		transform		= new Matrix4();
	private Matrix4		inverseTransform= new Matrix4();

	private Vec3		localOrigin		= new Vec3();
	private Direction	localDirection	= new Direction();

	public MeshShape(Matrix4 m, Matrix4 i) {
		body = new BoundingBox();
		transform = m;
		inverseTransform = i;
	}

	public MeshShape(Matrix4 m, Matrix4 i, float minX, float maxX, float maxY, float minZ, float maxZ) {
		// The box's minimum y is fixed at 0, so the box spans y from 0 to maxY.
		body = new BoundingBox(minX, maxX, 0.0f, maxY, minZ, maxZ);
		transform = m;
		inverseTransform = i;
	}

	public MeshShape(String name, Matrix4 m, Matrix4 i) {
		this(m, i);
		load(name);
	}

	@Override
	public final float raycast(Vec3 origin, Direction direction) {
		inverseTransform.transformVector(localOrigin, origin);
		inverseTransform.transformVector(localDirection, direction);
		return body.raycast(localOrigin, localDirection);
	}

	@Override
	public final Vec3 getCenter() {
		// Returns the shared center field, so a later call overwrites the value an earlier caller
		// holds.
		transform.transformVector(center, body.getCenter());
		return center;
	}

	public final void load(String fileName) {
		body.loadBox(fileName);
	}

	@Override
	public final boolean intersectsSphere(Vec3 otherCenter, float otherRadius) {
		inverseTransform.transformVector(localOrigin, otherCenter);
		// Only the centre is mapped into box space; the radius is used unchanged.
		return body.intersectsSphere(localOrigin, otherRadius);
	}

	@Override
	public final boolean contains(BoundingBox b) {
		// Tests a sphere of the box's radius around the world centre, not the box itself, against
		// b's limits, with the limits inclusive.
		float r = body.getRadius();
		Vec3 c = getCenter();
		return c.getX() - r >= b.minX && c.getX() + r <= b.maxX && c.getY() - r >= b.minY
				&& c.getY() + r <= b.maxY && c.getZ() - r >= b.minZ && c.getZ() + r <= b.maxZ;
	}

	@Override
	public final float getRadius() {
		return body.getRadius();
	}

}
