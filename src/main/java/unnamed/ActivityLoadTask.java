package unnamed;

import anzhi.pad.ui.ActionBarActivity;

public class ActivityLoadTask implements Runnable {

	private final ActionBarActivity activity;

	public ActivityLoadTask(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the update fetch status as the menu state that UpdateCompleteCallback reads.
	 */
	@Override
	public void run() {
		InstalledAppCache cache = InstalledAppCache.getInstance(activity);
		ActionBarActivity.setMenuState(this.activity,
				cache.fetchUpdate(true, null));
	}

}
