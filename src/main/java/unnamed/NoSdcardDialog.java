/*
 * Builds the no-SD-card dialog from a custom layout. Its remember checkbox is handed to both
 * button listeners, which read it at click time. Positive continues to the wifi and space check
 * with cmd and onStart. Negative and cancel clear pendingStart.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import anzhi.pad.R;

class NoSdcardDialog implements Runnable {
	final DownloadManager manager;
	final ActivityContext activity;
	final int cmd;
	final Runnable onStart;

	NoSdcardDialog(DownloadManager downloadManager, ActivityContext activityContext, int cmd, Runnable runnable) {
		this.manager = downloadManager;
		this.activity = activityContext;
		this.cmd = cmd;
		this.onStart = runnable;
	}

	@Override
	public void run() {
		DialogBuilder builder = new DialogBuilder(this.activity);
		View view = this.activity.inflate(R.layout.dialog_no_sdcard);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_remember);
		BaseDialog dialog = builder.setCustomView(view).setPositiveListener(new NoSdcardPositiveListener(this, checkBox)).setNegativeListener(new NoSdcardNegativeListener(this, checkBox)).getDialog();
		// Cancel gets its own listener so a back-key dismissal also releases pendingStart.
		dialog.setOnCancelListener(new NoSdcardCancelListener(this));
		// This is shown under dialog id 8.
		this.activity.showDialog(8, dialog);
	}
}
