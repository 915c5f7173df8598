/*
 * Thin FIFO over LinkedQueue; enqueue and pushBack both append at the tail, and a value already
 * queued is ignored.
 */
package app.graphics.math;

public final class ObjectQueue {

	private LinkedQueue	queue	= new LinkedQueue();

	public final Object dequeue() {
		return queue.poll();
	}

	public final void enqueue(Object obj) {
		queue.add(obj);
	}

	public final void pushBack(Object obj) {
		queue.add(obj);
	}

}
