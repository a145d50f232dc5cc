/*
 * Posts one download's state report. It sends the id, package name, network type and remark, a
 * fixed 1, error infos, report fields and whether the download is segmented.
 */
package unnamed;

class StatTask implements Runnable {
	final DownloadManager manager;
	final DownloadTask download;

	StatTask(DownloadManager downloadManager, DownloadTask downloadTask) {
		this.manager = downloadManager;
		this.download = downloadTask;
	}

	@Override
	public void run() {
		PostDownloadStateRequest request = new PostDownloadStateRequest(this.manager.context);
		ConfigManager2 config = ConfigManager2.getInstance(this.manager.context);
		// The network value is the enum ordinal minus one, so ordinal 0 is sent as -1.
		request.setParams(Long.valueOf(this.download.getId()), this.download.getPackageName(), Integer.valueOf(config.getNetworkType().ordinal() - 1), this.download.getRemark(), Integer.valueOf(1),
				this.download.getErrorInfos(), this.download.getReportFields(), Boolean.valueOf(this.download.isSegmented())).execute();
	}
}
