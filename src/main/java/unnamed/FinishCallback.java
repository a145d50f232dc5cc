package unnamed;

import anzhi.pad.ui.AppDetailActivity;

public class FinishCallback implements FinishCallback2 {

	private final AppDetailActivity activity;

	public FinishCallback(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.finish();
	}

}
