package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Process-wide queue of DownloadThread tasks, run by at most five workers.
 */
public class TaskQueue extends WorkerPool {
	
	private static TaskQueue instance;
	
	private LinkedList queue;
	
	private TaskQueue() {
		super();
		this.queue = new LinkedList();
		TaskManager.register(this);
	}
	
	/**
	 * Creates the singleton lazily; the instance registers itself with TaskManager when
	 * constructed.
	 */
	private static synchronized TaskQueue spawnWorker() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return TaskQueue.instance;
	}
	
	/**
	 * Add task to the download queue.
	 * 
	 * @param task
	 */
	public static synchronized void add(DownloadThread task) {
		spawnWorker().enqueue(task);
	}
	
	/**
	 * Remove a task from the download queue by the given id.
	 * 
	 * @param id
	 * @return Returns <code>true</code> if the task was removed from the queue or
	 * {@link #cancelMatching} reported a match, <code>false</code> otherwise.
	 */
	public static synchronized boolean remove(long id) {
		return spawnWorker().removeById(id);
	}
	
	private boolean removeById(long id) {
		boolean canceled = false, removed = false;
		synchronized (this.queue) {
			/* remove the task from the queue */
			for (Iterator itor = this.queue.iterator(); itor.hasNext();) {
				final Object obj = itor.next();
				if (((DownloadThread) obj).getTaskId() == id) {
					this.queue.remove(obj);
					Logger.warn("remove task from TaskQueue");
					// After a direct list remove, restarting the iterator avoids
					// ConcurrentModificationException and still removes every matching task.
					itor = this.queue.iterator();
					removed = true;
				}
			}
			// This runs under the queue lock, so pollTask cannot hand out a task between removal
			// and cancel.
			canceled = cancelMatching(true, id);
		}
		return ((canceled || removed) ? true : false);
	}
	
	@Override
	public int getMaxWorkers() {
		return 5;
	}
	
	@Override
	protected boolean acceptTask(BackgroundTask2 task) {
		// Only DownloadThread instances are queued; any other task is rejected.
		if ((task instanceof DownloadThread) == false) {
			return false;
		}
		synchronized (this.queue) {
			return this.queue.add((DownloadThread) task);
		}
	}
	
	@Override
	public BackgroundTask2 pollTask() {
		Object obj = null;
		synchronized (this.queue) {
			obj = this.queue.poll();
		}
		return (BackgroundTask2) obj;
	}
	
	@Override
	public boolean hasFreeSlot() {
		return false;
	}
	
}
