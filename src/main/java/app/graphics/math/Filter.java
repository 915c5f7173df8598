/*
 * Callback test over primitives; octree searches use it to pick candidates and to receive hits.
 */
package app.graphics.math;

public interface Filter {

	public boolean accepts(Primitive primitive);

}
