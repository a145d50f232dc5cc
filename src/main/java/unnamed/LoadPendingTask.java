/*
 * Resets downloads left in state 1 or 2 back to state 3 while holding the manager's start lock.
 * Each match is first cached as 3 without notification, then written to the database. On success
 * it is re-cached with notification and listeners are told. State-1 downloads also leave TaskQueue
 * and the active set, and every matched id is saved through ConfigManager.addAll. endStart runs
 * only when beginStart succeeded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class LoadPendingTask implements Runnable {
	final DownloadManager manager;
	final boolean force;

	LoadPendingTask(DownloadManager downloadManager, boolean force) {
		this.manager = downloadManager;
		this.force = force;
	}

	@Override
	public void run() {
		int index = 0;
		boolean locked = false;
		// Wait up to 200 rounds of 50 ms for the start lock; without it nothing is loaded.
		while (index < 200) {
			if (!this.manager.beginStart()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Logger.error(e);
				}
				index++;
				continue;
			}
			locked = true;
			List tasks = this.manager.getAllDownloads();
			// A null list skips all work, but the lock is still released after the loop.
			if (tasks != null) {
				List downloads = new ArrayList(tasks.size());
				List activeTasks = new ArrayList(tasks.size());
				Set ids = new HashSet();
				int size = tasks.size();
				int ii = 0;
				while (ii < size) {
					DownloadTask task = (DownloadTask) tasks.get(ii);
					if (task != null) {
						int state = task.getStatus();
						if (1 == state) {
							downloads.add(task);
							// State-1 tasks land in all three collections, state-2 ones skip
							// activeTasks; e.g. states [1,2,4] put the first two in downloads and
							// ids but only the first in activeTasks.
							this.manager.updateCache(task, 3, true, false);
							activeTasks.add(task);
							ids.add(task.getId());
						} else if (2 == state) {
							downloads.add(task);
							this.manager.updateCache(task, 3, true, false);
							ids.add(task.getId());
						}
					}
					ii++;
				}
				long[] idArray = new long[downloads.size()];
				for (index = 0; index < idArray.length; index++) {
					idArray[index] = ((DownloadTask) downloads.get(index)).getId();
				}
				// Zero changed rows still counts as success here.
				if (this.manager.getDatabase().update("download_state", 3, "aid", new Object[] {
						idArray
				}) >= 0) {
					Iterator ite = downloads.iterator();
					while (ite.hasNext()) {
						DownloadTask task = (DownloadTask) ite.next();
						this.manager.updateCache(task, 3, true, true);
					}
					this.manager.notifyIdsState(idArray, 3);
				}
				Iterator ite = activeTasks.iterator();
				while (ite.hasNext()) {
					DownloadTask task = (DownloadTask) ite.next();
					TaskQueue.remove(task.getId());
					this.manager.removeActive(task.getId());
				}
				// ids is saved even when the database write failed.
				ConfigManager.getInstance(this.manager.context).addAll(ids);
			}
			// One pass under the lock ends the loop; index was reused by the inner loop but is not
			// read again.
			break;
		}
		// Runs after the loop only when the lock was acquired.
		if (locked) {
			this.manager.endStart();
		}
	}
}
