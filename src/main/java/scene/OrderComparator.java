/*
 * Sorts scene nodes in ascending getOrder value; nodes with equal orders compare as 0, and any
 * object that is not a SceneNode fails the cast.
 */
package scene;

import java.util.Comparator;

final class OrderComparator implements Comparator {
	
	private Scene scene;

	OrderComparator(final Scene scene) { this.scene = scene; }
	
	@Override
	public final int compare(final Object object1, final Object object2) {
		final SceneNode node1 = (SceneNode) object1;
		final SceneNode node2 = (SceneNode) object2;
		if (node1.getOrder() > node2.getOrder()) {
			return 1;
		} else if (node1.getOrder() < node2.getOrder()) {
			return -1;
		} else {
			return 0;
		}
	}
}
