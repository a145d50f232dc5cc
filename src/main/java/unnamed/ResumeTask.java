/*
 * Moves one download to the given state unless its id is in manager.queue, where the entry is only
 * consumed. A successful write updates the cache and saves the id through ConfigManager.add. A
 * failed write with remove unset drops the id from the active set.
 */
package unnamed;

class ResumeTask implements Runnable {
	final DownloadManager manager;
	final int state;
	final DownloadTask download;
	final boolean remove;

	ResumeTask(DownloadManager downloadManager, DownloadTask downloadTask, int stateFlag, boolean removeFlag) {
		this.manager = downloadManager;
		this.download = downloadTask;
		this.state = stateFlag;
		this.remove = removeFlag;
	}

	@Override
	public void run() {
		// A queued entry cancels just this one run, since it is removed here.
		if (this.manager.queue.contains(this.download.getId())) {
			this.manager.queue.remove(Long.valueOf(this.download.getId()));
		} else if (this.manager.getDatabase().update("download_state", this.state, "aid", new Object[] {
				Long.valueOf(this.download.getId()), this.download.getSourceId() + ";" + this.download.getPendingSegment()
		}) >= 0) {
			this.manager.updateCache(this.download, this.state, true, true);
			ConfigManager.getInstance(this.manager.context).add(Long.valueOf(this.download.getId()));
			// Without remove the download starts and listeners are not notified.
			if (!this.remove) {
				this.manager.startTask(this.download, false);
			} else {
				this.manager.notifyIdsState(new long[] {
					this.download.getId()
				}, this.state);
			}
		} else if (!this.remove) {
			this.manager.removeActive(this.download.getId());
		}
	}
}
