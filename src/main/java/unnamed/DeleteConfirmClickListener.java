/*
 * Dialog button listener that passes its stored activity context and three lists, unchanged, to
 * DownloadManager.startBatch when a button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	
	final DownloadManager owner;
	final ActivityContext config;
	final List firstList;
	final List secondList;
	final List thirdList;
	
	DeleteConfirmClickListener(DownloadManager pmgr, ActivityContext actx, List ps, List pu, List first) {
		this.owner = pmgr;
		this.config = actx;
		this.firstList = ps;
		this.secondList = pu;
		this.thirdList = first;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked, so any button of the dialog starts the same batch.
		owner.startBatch(config, firstList, secondList, thirdList);
	}
	
}
