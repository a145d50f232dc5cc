/*
 * Deletes one download under its app lock. If the id is already in manager.queue, only that entry
 * is consumed. Otherwise the row is deleted by aid. On success the cache entry, APK files and
 * active id are cleaned up and listeners hear of the removal. With needRemove the id also leaves
 * the active set and may start the next queued download.
 */
package unnamed;

class SingleDownloadTask implements Runnable {
	final DownloadManager manager;
	final DownloadTask download;
	final boolean needRemove;
	final boolean startNext;

	SingleDownloadTask(DownloadManager downloadManager, DownloadTask downloadTask, boolean removePending, boolean startNextFlag) {
		this.manager = downloadManager;
		this.download = downloadTask;
		this.needRemove = removePending;
		this.startNext = startNextFlag;
	}

	@Override
	public void run() {
		this.manager.lockApp(this.download.getId());
		if (this.manager.queue.contains(this.download.getId())) {
			this.manager.queue.remove(Long.valueOf(this.download.getId()));
			this.manager.unlockApp(this.download.getId());
		} else {
			// Only with needRemove: an id TaskQueue did not hold goes into manager.queue, so a
			// later runnable meeting it consumes the entry instead.
			if (this.needRemove && !TaskQueue.remove(this.download.getId())) {
				this.manager.queue.add(Long.valueOf(this.download.getId()));
			}
			// This delete takes only aid. On success the cache's pre-delete is committed, APK files
			// for the checksum are deleted, the id leaves the active ids and listeners are told.
			if (this.manager.getDatabase().deleteByAid("aid", Long.valueOf(this.download.getId())) >= 0) {
				this.manager.deleteCache(this.download, true);
				this.manager.deleteApkFiles(this.download.getChecksum());
				this.manager.removeActiveIds(new long[] {
					this.download.getId()
				});
				this.manager.notifyIdsRemoved(new long[] { this.download.getId() });
			}
			// Leaving the active set comes after the delete, so startNextQueued sees the freed
			// slot.
			if (this.needRemove) {
				this.manager.removeActive(this.download.getId());
				if (this.startNext) {
					this.manager.startNextQueued();
				}
			}
			// Both branches unlock the app, the first right after consuming the queue entry.
			this.manager.unlockApp(this.download.getId());
		}
	}
}
