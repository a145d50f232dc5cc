/*
 * Confirm-button handler for the cancel dialog built in AppUpdateAdapter. It clears the adapter's
 * open-popup package, cancels the task by id, and then logs a warning on failure or shows a
 * success toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import anzhi.pad.R;

class DeleteDownloadListener implements DialogInterface.OnClickListener {

	final AppUpdateAdapter owner;

	final AppTask download;

	DeleteDownloadListener(AppUpdateAdapter owner, AppTask download) {
		this.owner = owner;
		this.download = download;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.selectedPackage = null;
		if (!DownloadManager.getInstance(owner.getContext()).cancelById(
				download.getId()))
			Logger.logWarning("fail to deleteDownload with id:" + download.getId());
		else
			owner.getContext().showToast(
					owner.getContext().getString(
							R.string.dlg_msg_toast_delete_success),
					Toast.LENGTH_SHORT);
	}

}
