/*
 * Looks up the download state for the detail page's app and passes it, with the flag given at
 * construction, to the activity's button update.
 */
package unnamed;

import android.content.Context;

import anzhi.pad.ui.AppDetailActivity;

public class IntegerUpdateTask implements Runnable {

	private final AppDetailActivity activity;
	private final boolean flag;

	public IntegerUpdateTask(AppDetailActivity activity, boolean flag) {
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public void run() {
		// Without app info there is no id to look up, so the button is left unchanged.
		if (AppDetailActivity.getAppInfo(activity) != null) {
			long appId = AppDetailActivity.getAppInfo(activity).getId();
			Integer state = DownloadManager.getInstance((Context) activity)
					.getStateById(appId);
			activity.updateButtonState(flag, state);
		}
	}

}
