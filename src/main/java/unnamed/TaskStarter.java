/*
 * Sets one download to state 3 under its app lock, writing its "sourceId;pendingSegment" string.
 * An id found in manager.queue is only consumed. With needRemove, TaskQueue or manager.queue is
 * updated before the write. The id then leaves the active set, optionally starting the next queued
 * download.
 */
package unnamed;

class TaskStarter implements Runnable {
	final DownloadManager manager;
	final DownloadTask download;
	final boolean needRemove;
	final boolean startNext;

	TaskStarter(DownloadManager downloadManager, DownloadTask downloadTask, boolean removePending, boolean startNextFlag) {
		this.manager = downloadManager;
		this.download = downloadTask;
		this.needRemove = removePending;
		this.startNext = startNextFlag;
	}

	/**
	 * Runs a download state change on the serial pool.
	 */
	static void execute(Runnable runnable) {
		SerialTaskExecutor.execute(runnable);
	}

	@Override
	public void run() {
		this.manager.lockApp(this.download.getId());
		if (this.manager.queue.contains(this.download.getId())) {
			this.manager.queue.remove(Long.valueOf(this.download.getId()));
			this.manager.unlockApp(this.download.getId());
		} else {
			// When TaskQueue does not hold the id, it goes into manager.queue so a later runnable
			// meeting it consumes the entry.
			if (this.needRemove && !TaskQueue.remove(this.download.getId())) {
				this.manager.queue.add(Long.valueOf(this.download.getId()));
			}
			// Zero changed rows still counts as success and triggers the cache update and notice.
			if (this.manager.getDatabase().update("download_state", 3, "aid", new Object[] {
					Long.valueOf(this.download.getId()), this.download.getSourceId() + ";" + this.download.getPendingSegment()
			}) >= 0) {
				this.manager.updateCache(this.download, 3, true, true);
				this.manager.notifyIdsState(new long[] {
					this.download.getId()
				}, 3);
			}
			// Removal from the active set follows the write, so startNextQueued runs after this
			// download is already marked 3.
			if (this.needRemove) {
				this.manager.removeActive(this.download.getId());
				if (this.startNext) {
					this.manager.startNextQueued();
				}
			}
			this.manager.unlockApp(this.download.getId());
		}
	}
}
