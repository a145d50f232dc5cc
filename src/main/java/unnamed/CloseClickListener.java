/*
 * Runs the detail activity's trigger action when tapped; its behavior is identical to
 * BackClickListener's.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.AppDetailActivity;

public class CloseClickListener implements View.OnClickListener {

	private final AppDetailActivity activity;

	public CloseClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppDetailActivity.triggerAction(activity);
	}

}
