/*
 * Applies a new maximum number of concurrent downloads while holding the activeIds lock. When the
 * limit drops, state-1 downloads beyond the new limit go to startAllReady. When it rises, queued
 * downloads start until startNextQueued returns false. An unchanged value only stores the limit.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ProgressLimitTask implements Runnable {
	final DownloadManager manager;
	final Object old;
	final Object progress;

	ProgressLimitTask(DownloadManager downloadManager, Object oldVal, Object progress) {
		this.manager = downloadManager;
		this.old = oldVal;
		this.progress = progress;
	}

	@Override
	public void run() {
		synchronized (this.manager.activeIds) {
			List downloads = this.manager.getAllDownloads();
			int count = 0;
			// Both values must be Integer, or the cast throws.
			int oldProgress = ((Integer) this.old).intValue();
			this.manager.maxConcurrent = ((Integer) this.progress).intValue();
			if (oldProgress > this.manager.maxConcurrent) {
				List startingTasks = new LinkedList();
				Iterator ite = downloads.iterator();
				while (ite.hasNext()) {
					DownloadTask task = (DownloadTask) ite.next();
					if (task == null) {
						continue;
					}
					// The scan stops at the first non-state-1 entry, so only a leading run counts;
					// e.g. new limit 1 and statuses [1,1,1,2,1] keep the first, collect the next
					// two and stop at the 2.
					if (1 != task.getStatus()) {
						break;
					} else if (count < this.manager.maxConcurrent) {
						count++;
					} else {
						startingTasks.add(task);
					}
				}
				this.manager.startAllReady(startingTasks);
			} else if (oldProgress < this.manager.maxConcurrent) {
				while (this.manager.startNextQueued()) {}
			}
		}
	}
}
