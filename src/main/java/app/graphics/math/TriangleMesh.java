/*
 * A triangle list read from a DataSource, with a bounding sphere built from its box; a ray test
 * returns the nearest hit over all triangles.
 */
package app.graphics.math;

import io.DataSource;

public final class TriangleMesh {

	private Triangle[]	triangles;
	private Sphere		bounds;

	public final float intersectRay(Vec3 origin, Direction direction) {
		// 1000000000 is the miss value, returned when no triangle is hit or the mesh is empty.
		float distance = 1000000000.0f;
		for (int i = 0; i < triangles.length; i++) {
			float dist = triangles[i].intersectRay(origin, direction);
			if (dist < distance)
				distance = dist;
		}
		return distance;
	}

	public final Sphere getBounds() {
		return bounds;
	}

	public final void load(DataSource s) {
		float minX = 1000000000.0f;
		float minY = 1000000000.0f;
		float maxX = -1000000000.0f;
		float maxY = -1000000000.0f;
		float minZ = 1000000000.0f;
		float maxZ = -1000000000.0f;

		// The count is a short, and each triangle then reads nine floats, its three vertices.
		short numFaces = s.readShort();
		triangles = new Triangle[numFaces];
		for (int i = 0; i < numFaces; i++) {
			triangles[i] = new Triangle();
			triangles[i].load(s);
			// A running box: each triangle's extremes widen limits that start at plus and minus
			// 1000000000.
			if (minX > triangles[i].getMinX())
				minX = triangles[i].getMinX();
			if (minY > triangles[i].getMinY())
				minY = triangles[i].getMinY();
			if (minZ > triangles[i].getMinZ())
				minZ = triangles[i].getMinZ();
			if (maxX < triangles[i].getMaxX())
				maxX = triangles[i].getMaxX();
			if (maxY < triangles[i].getMaxY())
				maxY = triangles[i].getMaxY();
			if (maxZ < triangles[i].getMaxZ())
				maxZ = triangles[i].getMaxZ();
		}

		// The sphere is centred on the box, and its radius is half the
		// diagonal. Extents 4, 2 and 2 give radius about 2.45.
		float dx = maxX - minX;
		float dy = maxY - minY;
		float dz = maxZ - minZ;
		float diagonal = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		// The Sphere constructor also sets its origin to this centre.
		bounds = new Sphere(minX + dx / 2, minY + dy / 2, minZ + dz / 2, diagonal / 2);
	}

}
