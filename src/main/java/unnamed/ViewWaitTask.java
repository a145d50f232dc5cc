/*
 * Loads the about page by blocking in loadData until WebProgressClient marks it ready, then
 * supplies the activity's about view as the content.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.ActionBarActivity;

public class ViewWaitTask extends StateLayout {

	private final ActionBarActivity activity2;

	public ViewWaitTask(ActionBarActivity activity, ActivityContext context) {
		super(context);
		this.activity2 = activity;
	}

	@Override
	public boolean loadData(View contentView) {
		// 最多等待60秒
		for (int i = 0; i < 3000; i++) {
			if (ActionBarActivity.isAboutReady(activity2)) {
				break;
			}
			try {
				// Polls every 20 ms; an interrupted sleep is logged and the loop goes on, and true
				// is returned even if the page never became ready.
				Thread.sleep(20);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return true;
	}

	@Override
	public View createContentView() {
		return ActionBarActivity.getAboutViewFor(activity2);
	}

}
