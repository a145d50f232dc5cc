/*
 * Dialog cancel listener that sets DownloadManager's pendingStart flag to false when the dialog is
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	
	final DownloadManager owner;
	
	ProgressCancelListener(DownloadManager pmgr) {
		this.owner = pmgr;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.pendingStart.set(false);
	}
	
}
