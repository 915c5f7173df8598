/*
 * A polyline read from a DataSource, with a cumulative start distance for each segment, along
 * which cursors move by distance. Loading also samples a point every 2 units into a queue, which
 * findHitInRange scans in path order to place a cursor near a location.
 */
package app.graphics.math;

import io.DataSource;

public final class Path {

	private Vec3			tmp		= new Vec3();

	private float			length;
	private Vec3[]			points;
	private PathSegment[]	segments;
	private int				segmentCount;
	private LinkedQueue		queue	= new LinkedQueue();

	public final void load(DataSource s) {
		segmentCount = s.readShort();

		points = new Vec3[segmentCount];
		for (int i = 0; i < segmentCount; i++) {
			float x = s.readFloat();
			float y = s.readFloat();
			float z = s.readFloat();
			points[i] = new Vec3(x, y, z);
		}

		segments = new PathSegment[segmentCount - 1];
		float dist = 0.0f;
		for (int i = 0; i < segmentCount - 1; i++) {
			segments[i] = new PathSegment(this, points[i], points[i + 1], dist);
			dist += segments[i].length;
		}
		for (PathSegment segment : segments) {
			length += segment.length;
		}

		PathCursor cursor = new PathCursor();
		startCursor(cursor);
		float nextDistance = 0.0f;
		queue.add(new SearchNode(this, cursor.getPoint(), 0.0f));
		// Sampling stops at the first step past the end, so a path of length 5 gives samples at 0,
		// 2 and 4 but none at 5.
		while (true) {
			advanceCursor(cursor, 2.0f);
			nextDistance += 2.0f;
			if (cursor.isFinished())
				break;
			queue.add(new SearchNode(this, cursor.getPoint(), nextDistance));
		}
	}

	public final void startCursor(PathCursor c) {
		c.set(0, points[0], false, 0.0f);
	}

	public final void advanceCursor(PathCursor c, float distance) {
		float targetDist = c.getDistance() + distance;
		int currentSegment = c.getSegmentIndex();
		// segments has segmentCount - 1 entries, so segmentCount - 2 is the last valid index.
		if (currentSegment > segmentCount - 2 || currentSegment < 0)
			return;

		PathSegment currentSegmentValue = segments[currentSegment];
		while (true) {
			float distInCurrent = targetDist - currentSegmentValue.startDistance;
			// With segments of lengths 3 and 4 starting at 0 and 3, a target of 4 fails this test
			// on the first segment; on the second it lies 1 in, a quarter of the way along.
			if (distInCurrent < currentSegmentValue.length) {
				tmp.lerp(currentSegmentValue.start, currentSegmentValue.end,
						distInCurrent / currentSegmentValue.length);
				// PathCursor.set copies the point, so the shared tmp can be reused.
				c.set(currentSegment, tmp, false, targetDist);
				return;
			}
			float segmentEnd = currentSegmentValue.startDistance + currentSegmentValue.length;
			currentSegment++;
			if (currentSegment > segmentCount - 2 || currentSegment < 0) {
				// Past the last segment the cursor stops at that segment's end point, marked
				// finished, with its distance equal to the path length.
				c.set(currentSegment - 1, currentSegmentValue.end, true, segmentEnd);
				return;
			}
			currentSegmentValue = segments[currentSegment];
		}
	}

	public final boolean findHitInRange(PathCursor c, Vec3 location, float minDist, float maxDist) {
		queue.resetCursor();
		while (queue.hasNext()) {
			SearchNode node = (SearchNode) queue.next();
			// minDist and maxDist are compared with the squared distance, so bounds of 4 and 25
			// match samples between 2 and 5 units away; the first match from the path start wins.
			float distance = node.position.distanceSquaredTo(location);
			if (distance > minDist && distance < maxDist) {
				startCursor(c);
				advanceCursor(c, node.cost);
				return true;
			}
		}
		return false;
	}

}
