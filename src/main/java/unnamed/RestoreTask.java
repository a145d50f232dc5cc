package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Under the start lock, returns state-3 downloads whose ids are in the set to the state
 * addActive gives (1 starting, -1 queued, 0 already active).
 */
class RestoreTask implements Runnable {
	final DownloadManager manager;
	final Set ids;

	RestoreTask(DownloadManager downloadManager, Set set) {
		this.manager = downloadManager;
		this.ids = set;
	}

	@Override
	public void run() {
		int index = 0;
		boolean locked = false;
		// Wait up to 200 rounds of 50 ms for the start lock; without it nothing is restored.
		while (index < 200) {
			if (!this.manager.beginStart()) {
				Logger.debug("Waiting for lock...");
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Logger.error(e);
				}
				index++;
				continue;
			}
			Logger.debug("Get Lock...");
			locked = true;
			// The local ids array declared below shadows the field; the field is used only as
			// this.ids.
			List tasks = this.manager.getAllDownloads();
			if (tasks != null) {
				List startingTasks = new ArrayList(5);
				List activeTasks = new ArrayList(tasks.size());
				Iterator ite = tasks.iterator();
				while (ite.hasNext()) {
					DownloadTask task = (DownloadTask) ite.next();
					// Null tasks, tasks not in state 3 and ids outside the set are skipped.
					if (task == null || 3 != task.getStatus() || !this.ids.contains(task.getId())) {
						continue;
					}
					int state = this.manager.addActive(task.getId());
					// State 0 leaves the task alone. State 1 goes to starting; any other non-zero
					// state is written as 2.
					if (state != 0) {
						if (state == 1) {
							startingTasks.add(task);
							// The cache is first set with the last flag false, then with true
							// after a successful write.
							this.manager.updateCache(task, 1, true, false);
						} else {
							activeTasks.add(task);
							this.manager.updateCache(task, 2, true, false);
						}
					}
				}
				long[] ids = new long[startingTasks.size()];
				String[] sources = new String[ids.length];
				for (index = 0; index < ids.length; index++) {
					ids[index] = ((DownloadTask) startingTasks.get(index)).getId();
					sources[index] = ((DownloadTask) startingTasks.get(index)).getSourceId() + ";" + ((DownloadTask) startingTasks.get(index)).getPendingSegment();
				}
				// On success the cache is updated, then the download starts, and listeners are told state 1.
				// On failure the ids are reported removed.
				if (this.manager.getDatabase().update("download_state", 1, "aid", new Object[] {
						ids, sources
				}) >= 0) {
					ite = startingTasks.iterator();
					while (ite.hasNext()) {
						DownloadTask task = (DownloadTask) ite.next();
						this.manager.updateCache(task, 1, true, true);
						this.manager.startTask(task, false);
					}
					this.manager.notifyIdsState(ids, 1);
				} else {
					this.manager.notifyIdsRemoved(ids);
				}
				// Failure of this second write notifies nobody.
				ids = new long[activeTasks.size()];
				sources = new String[ids.length];
				for (index = 0; index < ids.length; index++) {
					ids[index] = ((DownloadTask) activeTasks.get(index)).getId();
					sources[index] = ((DownloadTask) activeTasks.get(index)).getSourceId() + ";" + ((DownloadTask) activeTasks.get(index)).getPendingSegment();
				}
				if (this.manager.getDatabase().update("download_state", 2, "aid", new Object[] {
						ids, sources
				}) >= 0) {
					ite = activeTasks.iterator();
					while (ite.hasNext()) {
						DownloadTask task = (DownloadTask) ite.next();
						this.manager.updateCache(task, 2, true, true);
					}
					this.manager.notifyIdsState(ids, 2);
				}
			}
			break;
		}
		// Runs after the loop only when the lock was acquired.
		if (locked) {
			this.manager.endStart();
		}
	}
}
