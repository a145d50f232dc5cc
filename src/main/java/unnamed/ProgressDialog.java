package unnamed;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while a job runs. dismissProgress and close may be called from
 * a worker thread: Dialog.dismiss hands itself to the UI thread.
 */
public class ProgressDialog extends BaseDialog {

	private final TextView messageView;

	public ProgressDialog(ActivityContext activity) {
		super(activity);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(activity));
		messageView = new TextView(activity);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void showProgress() {
		show();
	}

	public void display() {
		show();
	}

	public void dismissProgress() {
		dismiss();
	}

	public void close() {
		dismiss();
	}
}
