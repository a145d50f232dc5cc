package unnamed;

import anzhi.pad.ui.AppDetailActivity;

public class RefreshTask2 implements Runnable {

	private final AppDetailActivity activity;

	public RefreshTask2(AppDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refreshes the activity's app info.
	 */
	@Override
	public void run() {
		activity.refreshAppInfo();
	}

}
