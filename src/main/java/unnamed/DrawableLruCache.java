package unnamed;

class DrawableLruCache extends LruBase {
	public DrawableLruCache(int capacity) {
		super(capacity);
	}
	
	/**
	 * Moves the key to the tail of the queue.
	 */
	public void touch(Object key) {
		// Remove and then offer makes an existing key the newest entry.
		remove(key);
		offer(key);
	}
}
