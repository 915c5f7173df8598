/*
 * One straight piece of a Path; it shares the Path's point objects and computes its length once at
 * construction.
 */
package app.graphics.math;

final class PathSegment {

	private Path	owner;
	Vec3			start;
	Vec3			end;
	float			length;
	float			startDistance;

	public PathSegment(Path owner, Vec3 start, Vec3 end, float startDist) {
		this.owner = owner;
		this.start = start;
		this.end = end;
		length = start.distanceTo(end);
		startDistance = startDist;
	}

}
