package unnamed;

import anzhi.pad.R;

/**
 * Shows dialog 7. The positive button goes on to checkNetworkThenStart; the negative button clears
 * pendingStart.
 */
class SignatureMismatchDialog implements Runnable {
	final DownloadManager manager;
	final ActivityContext activity;
	final AppInfo appInfo;
	final Runnable onStart;

	SignatureMismatchDialog(DownloadManager downloadManager, ActivityContext activityContext, AppInfo appInfo, Runnable runnable) {
		this.manager = downloadManager;
		this.activity = activityContext;
		this.appInfo = appInfo;
		this.onStart = runnable;
	}

	@Override
	public void run() {
		DialogBuilder builder = new DialogBuilder(this.activity).setMessageRes(R.string.dlg_msg_app_signature_unmatch)
				.setPositiveRes(R.string.dlg_btn_still_download).setPositiveListener(new StillDownloadListener(this));
		builder.setNegativeListener(new SignatureCancelListener(this));
		BaseDialog dialog = builder.getDialog();
		this.activity.showDialog(7, dialog);
	}
}
