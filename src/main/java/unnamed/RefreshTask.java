/*
 * Runnable that applies three lists to DownloadManager in a fixed order: add downloads, retry
 * failed ones, resume the third list.
 */
package unnamed;

import java.util.List;

class RefreshTask implements Runnable {
	
	final DownloadManager owner;
	final List firstList;
	final List secondList;
	final List thirdList;
	
	RefreshTask(DownloadManager pmgr, List ps, List pu, List first) {
		this.owner = pmgr;
		this.firstList = ps;
		this.secondList = pu;
		this.thirdList = first;
	}
	
	@Override
	public void run() {
		owner.addDownloads(firstList);
		owner.retryFailedList(secondList);
		owner.resumeListState3(thirdList);
		// Cleared last, so pendingStart stays set until all three steps have run.
		owner.pendingStart.set(false);
	}
	
}
