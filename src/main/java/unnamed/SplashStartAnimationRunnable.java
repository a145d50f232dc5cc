/*
 * Starts SplashActivity's loading animation when one exists; this type also serves as the marker
 * argument of the InitRunnable and LoginTimeoutTask constructors.
 */
package unnamed;

import anzhi.pad.ui.SplashActivity;

public class SplashStartAnimationRunnable  implements Runnable{
	
	final SplashActivity activity;
	
	public SplashStartAnimationRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (SplashActivity.getLoadingAnimation(activity) != null)
		    SplashActivity.getLoadingAnimation(activity).start();
	}
}
