/*
 * Runnable that builds a PostDownloadStateRequest from a task's id, package, remark, errors and
 * report fields and executes it with status value 2.
 */
package unnamed;

class FeedbackSendTask implements Runnable {
	
	final DownloadManager owner;
	final DownloadTask task;
	
	FeedbackSendTask(DownloadManager pmgr, DownloadTask ptask) {
		this.owner = pmgr;
		this.task = ptask;
	}
	
	@Override
	public void run() {
		PostDownloadStateRequest mRequest = new PostDownloadStateRequest(owner.context);
		ConfigManager2 mConfigManager = ConfigManager2.getInstance(owner.context);
		// The mode is encoded as ordinal minus one; an ordinal of 2 is sent as 1.
		mRequest.setParams(
				Long.valueOf(task.getId()),
				task.getPackageName(),
				Integer.valueOf(mConfigManager.getMode().ordinal() - 1),
				task.getRemark(), 2,
				task.getErrorInfos(),
				task.getReportFields(),
				task.isSegmented()).execute();
	}
	
}
