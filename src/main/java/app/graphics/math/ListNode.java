/*
 * A link in LinkedQueue that holds one value; LinkedQueue rewires prev and next directly and keeps
 * the map from values to these nodes.
 */
package app.graphics.math;

final class ListNode {

	private LinkedQueue	owner;
	protected ListNode	prev;
	protected ListNode	next;
	protected Object	value	= null;

	public ListNode(LinkedQueue queue, Object value) {
		this.owner = queue;
		prev = null;
		next = null;
		this.value = null;
		this.value = value;
	}

	public final Object getValue() {
		return value;
	}

}
