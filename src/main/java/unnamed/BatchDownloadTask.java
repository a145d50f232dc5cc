/*
 * Moves a batch of downloads to state 3 and then drops a second list from the running set. Each
 * task is locked with lockApp first. Tasks whose id already sits in manager.queue consume that
 * entry, leave the list and are unlocked at once. The rest are written to download_state with
 * their cache updated and listeners notified. Each entry of the second list then leaves TaskQueue
 * and the active set, and the remaining ids are unlocked only at the very end.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class BatchDownloadTask implements Runnable {
	final DownloadManager manager;
	final List tasks;
	final List downloads;
	final boolean startNext;

	BatchDownloadTask(DownloadManager downloadManager, List list, List list2, boolean startNextFlag) {
		this.manager = downloadManager;
		this.tasks = list;
		this.downloads = list2;
		this.startNext = startNextFlag;
	}

	@Override
	public void run() {
		int index = 0;
		// Removing from the list while walking by index needs index-- so the element shifted into
		// the current slot is rechecked; e.g. dropping b from [a,b,c] at index 1 moves c to index
		// 1, which the next round visits.
		for (index = 0; index < this.tasks.size(); index++) {
			DownloadTask task = (DownloadTask) this.tasks.get(index);
			this.manager.lockApp(task.getId());
			if (this.manager.queue.contains(task.getId())) {
				this.manager.queue.remove(Long.valueOf(task.getId()));
				this.tasks.remove(task);
				this.manager.unlockApp(task.getId());
				index--;
			}
		}
		long[] ids = new long[this.tasks.size()];
		for (index = 0; index < ids.length; index++) {
			ids[index] = ((DownloadTask) this.tasks.get(index)).getId();
		}
		// Any result of zero or more counts as success, so a write that matched no rows still
		// updates the cache and notifies.
		if (this.manager.getDatabase().update("download_state", 3, "aid", new Object[] {
				ids
		}) >= 0) {
			Iterator ite = this.tasks.iterator();
			while (ite.hasNext()) {
				DownloadTask task = (DownloadTask) ite.next();
				this.manager.updateCache(task, 3, true, true);
			}
			this.manager.notifyIdsState(ids, 3);
		}
		Iterator ite = this.downloads.iterator();
		while (ite.hasNext()) {
			DownloadTask task = (DownloadTask) ite.next();
			TaskQueue.remove(task.getId());
			this.manager.removeActive(task.getId());
			// With startNext set, startNextQueued runs once per entry of the second list, not once
			// per batch.
			if (this.startNext) {
				this.manager.startNextQueued();
			}
		}
		for (index = 0; index < ids.length; index++) {
			this.manager.unlockApp(ids[index]);
		}
	}
}
