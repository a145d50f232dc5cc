package unnamed;

import java.util.LinkedList;

/**
 * A queue of at most capacity entries, oldest first: offering one more drops the oldest. Holding
 * an entry here keeps it strongly reachable.
 */
class LruBase {
	private final LinkedList<Object> queue = new LinkedList<Object>();
	private final int capacity;

	public LruBase(int capacity) {
		this.capacity = capacity;
	}

	public void offer(Object item) {
		queue.addLast(item);
		if (queue.size() > capacity) {
			queue.removeFirst();
		}
	}

	public void remove(Object item) {
		queue.remove(item);
	}

	public void clear() {
		queue.clear();
	}
}
