/*
 * Pairs a caller's object with the shape used for spatial tests; searches report the object, and
 * doubleSided decides whether OctreeNode.insert may move it down.
 */
package app.graphics.math;

public final class Primitive {

	private Bounds	shape;
	private Object	object;
	private boolean	doubleSided;

	public Primitive(Object object, Bounds shape, boolean doubleSided) {
		this.shape = shape;
		this.object = object;
		this.doubleSided = doubleSided;
	}

	public final boolean isDoubleSided() {
		return doubleSided;
	}

	public final Object getObject() {
		return object;
	}

	public final Bounds getShape() {
		return shape;
	}

}
