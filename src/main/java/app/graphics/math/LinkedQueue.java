/*
 * A doubly linked FIFO of distinct values with one reusable iteration cursor. A Hashtable maps
 * every value ever added to its node, so add ignores values already linked and remove finds the
 * node without scanning. To iterate, call resetCursor, then call next while hasNext is true.
 */
package app.graphics.math;

import java.util.Hashtable;

public final class LinkedQueue {

	private Hashtable	nodes	= new Hashtable();
	private ListNode	head	= null;
	private ListNode	tail	= null;
	private ListNode	cursor	= null;

	private void unlink(ListNode toDequeue) {
		if (toDequeue == null)
			return;
		if (toDequeue.prev != null)
			toDequeue.prev.next = toDequeue.next;
		if (toDequeue.next != null)
			toDequeue.next.prev = toDequeue.prev;
		if (toDequeue == head)
			head = toDequeue.next;
		// Removing the node under the cursor moves the cursor on, so a removal during iteration
		// does not end the walk.
		if (toDequeue == cursor)
			cursor = toDequeue.next;
		if (toDequeue == tail)
			tail = toDequeue.prev;
		toDequeue.next = null;
		toDequeue.prev = null;
	}

	public final Object poll() {
		Object obj = null;
		if (head == null)
			return null;
		obj = head.getValue();
		unlink(head);
		return obj;
	}

	public final void add(Object value) {
		ListNode newNode = (ListNode) nodes.get(value);
		if (newNode == null) {
			newNode = new ListNode(this, value);
			nodes.put(value, newNode);
		} else if (newNode.next != null || newNode.prev != null || head == newNode || tail == newNode) {
			return;
		}
		if (tail == null) {
			tail = newNode;
			head = newNode;
			newNode.prev = null;
			newNode.next = null;
		} else {
			tail.next = newNode;
			newNode.prev = tail;
			newNode.next = null;
			tail = newNode;
		}
	}

	public final void resetCursor() {
		cursor = head;
	}

	public final void remove(Object value) {
		unlink((ListNode) nodes.get(value));
	}

	public final boolean hasNext() {
		return cursor != null;
	}

	public final Object next() {
		// Call only after hasNext returns true; with a null cursor this line throws.
		Object obj = cursor.value;
		cursor = cursor.next;
		return obj;
	}

}
