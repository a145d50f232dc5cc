package unnamed;

import anzhi.pad.ui.AppDetailActivity;

public class RefreshTask2 implements Runnable {

	private final AppDetailActivity activity;

	public RefreshTask2(AppDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs the activity's load-start step.
	 */
	@Override
	public void run() {
		activity.onLoadStart();
	}

}
