/*
 * Shows a warning dialog that the file may fail to install. Resume passes the download and both
 * flags to checkSignatureAndInstall through the positive listener. The negative listener may clear
 * the download's flag. Both listeners read this object's fields at click time.
 */
package unnamed;

import anzhi.pad.R;

class InstallWarningDialog implements Runnable {
	final DownloadManager manager;
	final ActivityContext activity;
	final DownloadTask request;
	final boolean checkSignature;
	final boolean notifyOnUncheck;

	InstallWarningDialog(DownloadManager downloadManager, ActivityContext activityContext, DownloadTask downloadTask, boolean checkSignature, boolean notifyOnUncheck) {
		this.manager = downloadManager;
		this.activity = activityContext;
		this.request = downloadTask;
		this.checkSignature = checkSignature;
		this.notifyOnUncheck = notifyOnUncheck;
	}

	@Override
	public void run() {
		BaseDialog dialog = new DialogBuilder(this.activity).setMessage(this.activity.getString(R.string.dlg_msg_abnormal_file_install_may_fail)).setPositiveRes(R.string.resume).setPositiveListener(new InstallWarningPositiveListener(this))
				.setNegativeListener(new InstallWarningNegativeListener(this)).getDialog();
		// Turning off back-key and outside-touch dismissal leaves the two buttons as the only way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// This uses dialog id 9, the same id UninstallDialog shows under.
		this.activity.showDialog(9, dialog);
	}
}
