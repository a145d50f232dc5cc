/*
 * Handles two groups in order. Starters not already in manager.queue are written as state 1 with
 * their source strings, then cached and started through startTask. activeStarters are written as
 * state 2 and cached, but never started. Each group gets one database call, and both arrays pair
 * each id with its "sourceId;pendingSegment" string.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class BatchStartTask implements Runnable {
	final DownloadManager manager;
	final List starters;
	final List activeStarters;

	BatchStartTask(DownloadManager downloadManager, List list, List list2) {
		this.manager = downloadManager;
		this.starters = list;
		this.activeStarters = list2;
	}

	@Override
	public void run() {
		int index = 0;
		// index-- after removing a task keeps the next element, which shifts into this slot, from
		// being skipped.
		for (index = 0; index < this.starters.size(); index++) {
			DownloadTask task = (DownloadTask) this.starters.get(index);
			if (this.manager.queue.contains(task.getId())) {
				this.manager.queue.remove(Long.valueOf(task.getId()));
				this.starters.remove(task);
				index--;
			}
		}
		long[] ids = new long[this.starters.size()];
		String[] sources = new String[ids.length];
		for (index = 0; index < ids.length; index++) {
			ids[index] = ((DownloadTask) this.starters.get(index)).getId();
			sources[index] = ((DownloadTask) this.starters.get(index)).getSourceId() + ";" + ((DownloadTask) this.starters.get(index)).getPendingSegment();
		}
		// On success each task's cache is updated and then started. On failure listeners get the
		// ids as removed.
		if (this.manager.getDatabase().update("download_state", 1, "aid", new Object[] {
				ids, sources
		}) >= 0) {
			Iterator ite = this.starters.iterator();
			while (ite.hasNext()) {
				DownloadTask task = (DownloadTask) ite.next();
				this.manager.updateCache(task, 1, true, true);
				// startTask runs for each task before notifyIdsState, so listeners hear state 1
				// only after every download was started.
				this.manager.startTask(task, false);
			}
			this.manager.notifyIdsState(ids, 1);
		} else {
			this.manager.notifyIdsRemoved(ids);
		}
		// This group is not checked against manager.queue, so a queued id here is still written,
		// and the arrays are rebuilt to match its size.
		ids = new long[this.activeStarters.size()];
		sources = new String[ids.length];
		for (index = 0; index < ids.length; index++) {
			ids[index] = ((DownloadTask) this.activeStarters.get(index)).getId();
			sources[index] = ((DownloadTask) this.activeStarters.get(index)).getSourceId() + ";" + ((DownloadTask) this.activeStarters.get(index)).getPendingSegment();
		}
		// A failed state-2 write has no else branch: neither cache nor listeners change for this
		// group.
		if (this.manager.getDatabase().update("download_state", 2, "aid", new Object[] {
				ids, sources
		}) >= 0) {
			Iterator ite = this.activeStarters.iterator();
			while (ite.hasNext()) {
				DownloadTask task = (DownloadTask) ite.next();
				this.manager.updateCache(task, 2, true, true);
			}
			this.manager.notifyIdsState(ids, 2);
		}
	}
}
