/*
 * Dialog button listener that sets the owning DownloadManager's pendingStart flag to false
 * whichever button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

class ProgressCancelClickListener implements DialogInterface.OnClickListener {
	
	final DownloadManager owner;
	
	ProgressCancelClickListener(DownloadManager pmgr) {
		this.owner = pmgr;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.pendingStart.set(false);
	}
	
}
