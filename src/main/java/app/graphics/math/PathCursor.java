/*
 * A position on a Path: segment index, point, distance along the path, and whether the end was
 * reached. set copies the given point, while getPoint returns the internal Vec3, which later moves
 * overwrite.
 */
package app.graphics.math;

public final class PathCursor {

	private Vec3	point		= new Vec3();

	private int		segmentIndex;
	private boolean	finished;
	private float	distance;

	protected final int getSegmentIndex() {
		return segmentIndex;
	}

	protected final void set(int segmentIndex, Vec3 point, boolean finished, float distance) {
		this.segmentIndex = segmentIndex;
		this.point.set(point);
		this.finished = finished;
		this.distance = distance;
	}

	public final Vec3 getPoint() {
		return point;
	}

	public final float getDistance() {
		return distance;
	}

	public final boolean isFinished() {
		return finished;
	}

}
