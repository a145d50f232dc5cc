/*
 * Runs the detail activity's trigger action when tapped, just as CloseClickListener does for its
 * own view.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.AppDetailActivity;

public class BackClickListener implements View.OnClickListener {

	private final AppDetailActivity activity;

	public BackClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppDetailActivity.triggerAction(activity);
	}

}
