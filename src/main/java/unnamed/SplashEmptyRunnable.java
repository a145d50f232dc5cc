/*
 * A Runnable bound to a SplashActivity whose run does nothing.
 */
package unnamed;

import anzhi.pad.ui.SplashActivity;

public class SplashEmptyRunnable implements Runnable {
	final SplashActivity activity;
    
	public SplashEmptyRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void run() {
    }
}
