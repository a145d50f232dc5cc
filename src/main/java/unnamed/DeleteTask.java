/*
 * Finishes one download. It finalizes the APK path, then writes state 5. Only when at least one
 * row changed are the cache updated and listeners told. The finish notice and auto-install run
 * whatever the write returned.
 */
package unnamed;

class DeleteTask implements Runnable {
	final DownloadManager manager;
	final DownloadTask download;

	DeleteTask(DownloadManager downloadManager, DownloadTask downloadTask) {
		this.manager = downloadManager;
		this.download = downloadTask;
	}

	@Override
	public void run() {
		this.manager.finalizeApkPath(this.download);
		// The threshold here is at least one row, unlike the batch writes that accept zero.
		if (this.manager.getDatabase().update("download_state", 5, "aid", new Object[] {
				Long.valueOf(this.download.getId())
		}) >= 1) {
			this.manager.updateCache(this.download, 5, true, true);
			this.manager.notifyIdsState(new long[] {
				this.download.getId()
			}, 5);
		}
		this.manager.notifyFinished(this.download);
		this.manager.autoInstall(this.download);
	}
}
