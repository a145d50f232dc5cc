/*
 * Pauses a batch by writing state 2 with an "sourceId;pendingSegment" string per id, but it takes
 * no app locks. Ids already in manager.queue only consume that entry and leave the list. On a
 * successful write the cache and listeners follow. Every remaining task then leaves the active
 * set.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class BatchPauseTask implements Runnable {
	final DownloadManager manager;
	final List tasks;

	BatchPauseTask(DownloadManager downloadManager, List list) {
		this.manager = downloadManager;
		this.tasks = list;
	}

	@Override
	public void run() {
		int index = 0;
		// The index-- after a removal keeps the loop from skipping the element that slides into
		// the freed slot.
		for (index = 0; index < this.tasks.size(); index++) {
			DownloadTask task = (DownloadTask) this.tasks.get(index);
			if (this.manager.queue.contains(task.getId())) {
				this.manager.queue.remove(Long.valueOf(task.getId()));
				this.tasks.remove(task);
				index--;
			}
		}
		long[] ids = new long[this.tasks.size()];
		String[] sources = new String[ids.length];
		for (index = 0; index < ids.length; index++) {
			ids[index] = ((DownloadTask) this.tasks.get(index)).getId();
			// sources pairs with ids by position, so both arrays must be filled from the same
			// index.
			sources[index] = ((DownloadTask) this.tasks.get(index)).getSourceId() + ";" + ((DownloadTask) this.tasks.get(index)).getPendingSegment();
		}
		if (this.manager.getDatabase().update("download_state", 2, "aid", new Object[] {
				ids, sources
		}) >= 0) {
			Iterator ite = this.tasks.iterator();
			while (ite.hasNext()) {
				DownloadTask task = (DownloadTask) ite.next();
				this.manager.updateCache(task, 2, true, true);
			}
			this.manager.notifyIdsState(ids, 2);
		}
		Iterator ite = this.tasks.iterator();
		while (ite.hasNext()) {
			DownloadTask task = (DownloadTask) ite.next();
			// When TaskQueue did not hold the id, it goes into manager.queue, so the next runnable
			// here that meets the id consumes that entry instead of acting on it.
			if (!TaskQueue.remove(task.getId())) {
				this.manager.queue.add(Long.valueOf(task.getId()));
			}
			this.manager.removeActive(task.getId());
		}
	}
}
