/*
 * Wraps a Runnable and an optional Callback as a BackgroundTask2. doInBackground runs the work at
 * the lowest thread priority, and onPostExecute then calls the callback's onComplete when one was
 * given.
 */
package unnamed;

final class BackgroundTask extends BackgroundTask2
{
	final Runnable runnable;
	final Callback callback;

	BackgroundTask(Runnable runnable, Callback callback)
	{
		super();

		this.runnable = runnable;
		this.callback = callback;
	}

	protected void onPostExecute(Object result)
	{
		notifyCallback((Void) result);
	}

	protected Object doInBackground()
	{
		return runTask();
	}

	protected Void runTask()
	{
		// Priority 19 is the lowest Android thread priority, so this work yields to other threads.
		android.os.Process.setThreadPriority(19);
		this.runnable.run();

		return null;
	}

	protected void notifyCallback(Void result)
	{
		if (this.callback != null)
		{
			this.callback.onComplete();
		}
	}

	protected boolean acceptArgs(Object... args)
	{
		return false;
	}
}
