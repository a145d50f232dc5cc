/*
 * Ends an update check: dismisses the progress dialog, then shows the new-update toast whenever
 * the menu state stored by ActivityLoadTask is anything other than 200.
 */
package unnamed;

import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

public class UpdateCompleteCallback implements Callback {

	private final ActionBarActivity activity;
	private final ProgressDialog callback;

	public UpdateCompleteCallback(ActionBarActivity activity, ProgressDialog callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onComplete() {
		callback.dismissProgress();
		if (ActionBarActivity.getMenuState(activity) != 200) {
			activity.showToast(R.string.find_new_update_msg, Toast.LENGTH_SHORT);
		}
	}

}
