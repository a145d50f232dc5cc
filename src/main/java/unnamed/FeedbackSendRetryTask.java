/*
 * Runnable that reports a download task's state by filling a PostDownloadStateRequest from the
 * task's fields and executing it, passing status value 0.
 */
package unnamed;

class FeedbackSendRetryTask implements Runnable {
	
	final DownloadManager owner;
	final DownloadTask task;
	
	FeedbackSendRetryTask(DownloadManager pmgr, DownloadTask ptask) {
		this.owner = pmgr;
		this.task = ptask;
	}
	
	@Override
	public void run() {
		PostDownloadStateRequest mRequest = new PostDownloadStateRequest(owner.context);
		ConfigManager2 mConfigManager = ConfigManager2.getInstance(owner.context);
		// The mode goes out as its enum ordinal minus one, so the first constant is sent as -1 and
		// the second as 0.
		mRequest.setParams(
				Long.valueOf(task.getId()),
				task.getPackageName(),
				Integer.valueOf(mConfigManager.getMode().ordinal() - 1),
				task.getRemark(), 0,
				task.getErrorInfos(),
				task.getReportFields(),
				task.isSegmented()).execute();
	}
	
}
