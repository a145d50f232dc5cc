/*
 * Performs startup work for SplashActivity in a fixed order: clears pending tasks, posts channel
 * info, checks installed apps for updates, runs splash init, counts feedback messages and queues a
 * sync refresh. When online, it then uploads a saved crash serial, and once the report interval
 * has passed it uploads recorded connection failures. A failure to post channel info is only
 * logged and does not stop the later steps.
 */
package unnamed;

import anzhi.pad.app.MarketApplication;
import anzhi.pad.ui.SplashActivity;

import java.io.IOException;
import java.util.List;

public class InitRunnable implements Runnable {
	
	final SplashActivity activity;
	
	private InitRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
	/* synthetic */
	public InitRunnable(SplashActivity activity, SplashStartAnimationRunnable marker) {
		this(activity);
	}
	
	@Override
	public void run() {
		PendingTaskManager.getInstance(activity.getBaseContext()).clearTasks();
		try {
			HttpRequestManager.getInstance(activity).postChannelInfo();
		} catch (IOException e) {
			Logger.error(e);
		}
		InstalledAppCache.getInstance(activity.getApplicationContext())
				.checkForUpdate(true);

		SplashActivity.dismissAppStore(activity);
		SplashActivity.runInitFrom(activity);

		final FeedbackCache cache = FeedbackCache.getInstance(activity);
		// The cache is marked not dirty before counting and dirty again afterwards; a positive
		// total switches the feedback mode to the new-message alert.
		cache.setDirty(false);
		synchronized (FeedbackCache.lock) {
			int totalMessage = cache.refreshTotal(null);
			cache.setDirty(true);
			if (totalMessage > 0) {
				FeedbackController.setCurrentMode(FeedbackMode.NEW_MASSAGE_ALERT);
			}
		}

		activity.isServerReachable();

		TaskExecutor.post(new InitUpdateRunnable(this));

        if (!MarketApplication.isOffline()) {
			String sn = CrashHandler.getSavedSn(activity);
			if (!StringUtils.isEmpty(sn)) {
				int result = new ExceptionReportRequest(activity).setParams(sn,
						SplashActivity.getVersionString(activity)).execute();
				// The serial is marked uploaded only on status 200, so any other status leaves it
				// to be sent on a later start.
				if (200 == result) {
					CrashHandler.markSnUploaded(activity);
				}
			}
		}

		long now = System.currentTimeMillis();
		// Due once now reaches last report time plus interval; with a last time of 1,000,000 ms
		// and an interval of 3,600,000 ms, the report is due from 4,600,000 ms.
		if (now >= SplashActivity.getConfigManager(activity).getLastReportTime()
				+ SplashActivity.getConfigManager(activity).getReportInterval()) {
			List<String> records = HttpRequestManager.loadRecords(activity);
			if (records.size() > 0) {
				int result = new ConnFailureReportRequest(activity).setParams(records)
						.execute();
				// Only a 200 response advances the last report time and clears the records;
				// otherwise they stay for the next attempt.
				if (200 == result) {
					SplashActivity.getConfigManager(activity).setLastReportTime(now);
					HttpRequestManager.clearRecords(activity);
				}
			}
		}
	}
}
