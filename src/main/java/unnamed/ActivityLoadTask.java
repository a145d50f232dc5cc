package unnamed;

import anzhi.pad.ui.ActionBarActivity;

public class ActivityLoadTask implements Runnable {

	private final ActionBarActivity activity;

	public ActivityLoadTask(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the update fetch result as the about-ready flag that ViewWaitTask polls.
	 */
	@Override
	public void run() {
		InstalledAppCache cache = InstalledAppCache.getInstance(activity);
		ActionBarActivity.setAboutReady(this.activity,
				cache.fetchUpdate(true, null));
	}

}
