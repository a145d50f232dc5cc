/*
 * Runnable that, when run, shows the about dialog on the given MainActivity.
 */
package unnamed;

import anzhi.pad.ui.MainActivity;

public class MainActivityRefresher implements Runnable {

	final MainActivity activity;
	
	public MainActivityRefresher(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
    	activity.showAboutDialog();
	}

}
