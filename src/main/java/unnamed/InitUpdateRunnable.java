/*
 * Asks the application's sync task to refresh; InitRunnable queues it on TaskExecutor during
 * startup.
 */
package unnamed;

import anzhi.pad.ui.SplashActivity;

class InitUpdateRunnable implements Runnable {
	
    final InitRunnable owner;
    
    InitUpdateRunnable(InitRunnable owner) {
        this.owner = owner;
    }

	@Override
	public void run() {
		SplashActivity.getApp(owner.activity).getSyncTask().refresh();
	}
}
