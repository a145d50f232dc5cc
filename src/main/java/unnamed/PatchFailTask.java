/*
 * Marks a download as state 9, then applies a delta patch to the installed app's copy. A non-null
 * result means failure: the error is recorded with the channel, the download is reset, set to
 * state 4 and written in full, listeners are told and a toast is shown. A null result finishes the
 * download the same way DeleteTask does, with state 5, the finish notice and auto-install.
 */
package unnamed;

import anzhi.pad.R;

class PatchFailTask implements Runnable {
	final DownloadManager manager;
	final DownloadTask download;

	PatchFailTask(DownloadManager downloadManager, DownloadTask downloadTask) {
		this.manager = downloadManager;
		this.download = downloadTask;
	}

	@Override
	public void run() {
		// State 9 is written and announced before applyPatch runs, and only when at least one row
		// changed.
		if (this.manager.getDatabase().update("download_state", 9, "aid", new Object[] {
				Long.valueOf(this.download.getId())
		}) >= 1) {
			this.manager.updateCache(this.download, 9, true, true);
			this.manager.notifyIdsState(new long[] {
				this.download.getId()
			}, 9);
		}
		InstalledApp appInfo = InstalledAppCache.getInstance(this.manager.context).getApp(this.download.getPackageName());
		String result = this.manager.applyPatch(appInfo, this.download);
		if (result != null) {
			this.download.setRetryTimes(7);
			this.download.addError(result, ConfigManager2.getInstance(this.manager.context).getChannel());
			this.manager.resetDownloadStateFull(this.download);
			// The status is set before the full-row update, so that write carries state 4.
			this.download.setStatus(4);
			if (this.manager.getDatabase().update(this.download, true) >= 1) {
				this.manager.updateCache(this.download, 4, true, true);
				this.manager.notifyIdsState(new long[] {
					this.download.getId()
				}, 4);
			}
			this.manager.notifyStateChanged(this.download);
			InstalledAppCache.getInstance(this.manager.context).setOptionLong(this.download.getId(), false);
			// The toast shows for the whole failure path, whatever the database writes returned.
			ActivityContext.showToast(R.string.toast_delta_patch_failed, 1);
		} else {
			this.manager.finalizeApkPath(this.download);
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
}
