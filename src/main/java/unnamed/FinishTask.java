/*
 * Reports the id to an optional callback, loads the download for that id and applies a custom name
 * when a holder is given. It then asks the manager to fetch its URL and clears pendingStart.
 */
package unnamed;

class FinishTask implements Runnable {
	final DownloadManager manager;
	final IdCallback callback;
	final NameHolder nameHolder;
	final long id;

	FinishTask(DownloadManager downloadManager, IdCallback callback, long id, NameHolder nameHolder) {
		this.manager = downloadManager;
		this.callback = callback;
		this.id = id;
		this.nameHolder = nameHolder;
	}

	@Override
	public void run() {
		if (this.callback != null) {
			this.callback.onId(this.id);
		}
		DownloadTask task = this.manager.getDownloadInfo(this.id);
		if (this.nameHolder != null) {
			task.setCustomName(this.nameHolder.getName());
		}
		this.manager.fetchUrl(task);
		// pendingStart is cleared only after fetchUrl returns, so a new start stays blocked until
		// then.
		this.manager.pendingStart.set(false);
	}
}
