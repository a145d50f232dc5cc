/*
 * Shows a non-cancelable dialog asking the user to uninstall the installed app. For a system app
 * the message and positive label change and the negative button is hidden. That leaves the
 * positive button, which then only clears the flag when notifyOnUncheck is set.
 */
package unnamed;

import anzhi.pad.R;

class UninstallDialog implements Runnable {
	final DownloadManager manager;
	final ActivityContext activity;
	final boolean systemApp;
	final boolean notifyOnUncheck;
	final DownloadTask request;

	UninstallDialog(DownloadManager downloadManager, ActivityContext activityContext, boolean systemApp, boolean notifyOnUncheck, DownloadTask downloadTask) {
		this.manager = downloadManager;
		this.activity = activityContext;
		this.systemApp = systemApp;
		this.notifyOnUncheck = notifyOnUncheck;
		this.request = downloadTask;
	}

	@Override
	public void run() {
		// systemApp picks the message, the positive text and whether the negative button shows,
		// all in one builder chain.
		BaseDialog dialog = new DialogBuilder(this.activity).setMessage(this.systemApp ? this.activity.getString(R.string.dlg_msg_need_uninstall_system_tips) : this.activity.getString(R.string.dlg_msg_need_uninstall_tips)).setPositiveText(this.systemApp ? this.activity.getString(R.string.dlg_btn_need_ok)
				: this.activity.getString(R.string.dlg_btn_need_uninstall)).setPositiveListener(new UninstallPositiveListener(this)).setNegativeVisible(!this.systemApp).setNegativeListener(new UninstallNegativeListener(this)).getDialog();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// This is shown under dialog id 9, shared with InstallWarningDialog.
		this.activity.showDialog(9, dialog);
	}
}
