/*
 * Runs the splash login step. When offline it follows the MainActivity route described below. When
 * online it calls SplashActivity.login and passes the status to onLoginResult. In both branches
 * the finishing flag's compareAndSet lets the splash be finished at most once, by whichever caller
 * sets it first. The activity's login task is cleared under its lock at the end.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SplashActivity;

public class LoginRunnable implements Runnable {
	
	/**
	 * Last status returned by login, kept on this object.
	 */
	int result;
	
	final SplashActivity activity;
	
	private String userName;
	
	public LoginRunnable(SplashActivity activity, String userName) {
		this.activity = activity;
		this.userName = userName;
	}
	
	@Override
	public void run() {
		// When not connected, this waits 3 seconds, then opens MainActivity with navigation index 6
		// and section 1, shows the offline toast and finishes.
		if (!activity.getNetworkMonitor().isConnected()) {
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
			SplashActivity.dismissAppStore(activity);
			
			if (SplashActivity.getFinishingFlag(activity).compareAndSet(false, true)) {
				
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtra("EXTRA_NAVI_INDEX", 6);
				intent.putExtra("EXTRA_SECTION_INDEX", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.showToast(R.string.toast_offline,Toast.LENGTH_SHORT);
				activity.finish();
			}
		} else {
			try {
				result = SplashActivity.login(activity, "LOGIN_KEY_PLACEHOLDER", 
						"LOGIN_SECRET_PLACEHOLDER", userName);
				
				if (SplashActivity.getFinishingFlag(activity).compareAndSet(false, true)) {
					// Both branches make the same call, so the status is passed on whether or not
					// it is 200.
					if (200 == result) {
						SplashActivity.onLoginResult(activity, result);
					} else {
						SplashActivity.onLoginResult(activity, result);
					}

				}
			} catch (Exception e) {
				// On an exception onLoginResult receives -1, and this call does not go through the
				// finishing flag.
				Logger.error(e);
				SplashActivity.onLoginResult(activity, -1);
			}
		}

		// Reached on every path, since neither branch returns early, so the login task reference
		// is always cleared when run ends.
		synchronized (SplashActivity.getLock(activity)) {
			SplashActivity.setLoginTask(activity, null);
		}
	}
}
