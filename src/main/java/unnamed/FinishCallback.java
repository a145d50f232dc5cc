/*
 * Finishes the wrapped activity when the finish callback fires.
 */
package unnamed;

import android.app.Activity;

public class FinishCallback implements FinishCallback2 {

	private final Activity activity;

	public FinishCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.finish();
	}

}
