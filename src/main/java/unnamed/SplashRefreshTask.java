/*
 * Runnable that calls SplashManager.refresh; scheduleRefresh posts it to TaskExecutor.
 */
package unnamed;

class SplashRefreshTask implements Runnable
{
	final SplashManager owner;

	SplashRefreshTask(SplashManager manager)
	{
		this.owner = manager;
	}

	public void run()
	{
		this.owner.refresh();
	}
}
