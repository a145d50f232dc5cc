/*
 * TimerTask that, when it fires, logs the timeout and makes SplashActivity enter the market; the
 * marker constructor argument only selects the public overload.
 */
package unnamed;

import anzhi.pad.ui.SplashActivity;

import java.util.TimerTask;

public class LoginTimeoutTask extends TimerTask {
	
	final SplashActivity activity;
	
	private LoginTimeoutTask(SplashActivity activity) {
		this.activity = activity;
	}
	
	/* synthetic */
	public LoginTimeoutTask(SplashActivity activity, SplashStartAnimationRunnable marker) {
		this(activity);
	}
	
	@Override
	public void run() {
		Logger.debug("Login Timeout!");
		 
		SplashActivity.enterMarketFrom(activity);
	}
}
