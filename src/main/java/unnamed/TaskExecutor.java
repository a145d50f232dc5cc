/*
 * Lazily created singleton WorkerPool that wraps posted Runnables in BackgroundTask and queues
 * them first in, first out. acceptTask appends under the queue lock, and pollTask removes the
 * head, or returns null when the queue is empty. post, postWithCallback and spawnWorker are static
 * and synchronized on the class.
 */
package unnamed;

import java.util.LinkedList;

public class TaskExecutor extends WorkerPool
{
	private static TaskExecutor instance;
	private LinkedList queue = new LinkedList();

	private static synchronized TaskExecutor spawnWorker()
	{
		if (instance == null)
		{
			instance = new TaskExecutor();
		}

		return instance;
	}

	private TaskExecutor()
	{
		// Registers with TaskManager once, when the singleton is first created.
		TaskManager.register(this);
	}

	public static synchronized void post(Runnable runnable)
	{
		postWithCallback(runnable, null);
	}

	public static synchronized void postWithCallback(Runnable runnable, Callback callback)
	{
		spawnWorker().enqueue(new BackgroundTask(runnable, callback));
	}

	public int getMaxWorkers()
	{
		return 0;
	}

	public boolean hasFreeSlot()
	{
		return true;
	}

	protected boolean acceptTask(BackgroundTask2 task)
	{
		boolean isAccepted;
		synchronized (queue)
		{
			isAccepted = queue.add(task);
		}

		return isAccepted;
	}

	public BackgroundTask2 pollTask()
	{
		synchronized (queue)
		{
			return (BackgroundTask2) queue.poll();
		}
	}
}
