/*
 * Dialog for a downloaded task whose package is in the installed-app cache: for a queued package
 * it only shows a message, otherwise it offers to uninstall the installed version. Once the
 * package is gone from the cache it switches to offering the new install. It listens to the cache;
 * an event naming its package posts DialogStartRunnable, and in auto-install mode hands
 * DialogDelayedInstallRunnable to the serial executor and closes. Its fields are exposed through
 * static accessors.
 */
package anzhi.pad.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import anzhi.pad.R;

import unnamed.DialogConfirmListener;
import unnamed.DialogDelayedInstallRunnable;
import unnamed.DialogInstallListener;
import unnamed.DialogStartRunnable;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.InstalledAppCache;
import unnamed.Logger;
import unnamed.PackageListener2;
import unnamed.SerialTaskExecutor;
import unnamed.UninstallClickListener;

public class CheckSignatureDialog extends DialogActivity implements PackageListener2 {

	private InstalledAppCache packageStore;
	private long downloadId;
	private DownloadManager downloadManager;
	private boolean autoInstall;
	/**
	 * Stays null when the intent carries no EXTRA_DOWNLOAD_INFO.
	 */
	private String packageName = null;
	private boolean fromNotification;

	public static String getPackageName(CheckSignatureDialog activity) {
		return activity.packageName;
	}

	public static boolean isAutoInstall(CheckSignatureDialog theSignatureDialog) {
		return theSignatureDialog.autoInstall;
	}

	public static long getDownloadId(CheckSignatureDialog activity) {
		return activity.downloadId;
	}

	public static DownloadManager getDownloadManager(CheckSignatureDialog activity) {
		return activity.downloadManager;
	}

	public static boolean isFromNotification(CheckSignatureDialog theSignatureDialog) {
		return theSignatureDialog.fromNotification;
	}

	public static void refreshDialog(CheckSignatureDialog dialog) {
		dialog.refreshInstallOption();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.packageStore = InstalledAppCache.getInstance(this);
		this.downloadManager = DownloadManager.getInstance(this);
		this.packageStore.addPackageListener(this);
		Intent intent = getIntent();
		this.fromNotification = intent.getBooleanExtra("EXTRA_IS_FROM_NOTIFICATION", false);
		this.autoInstall = intent.getBooleanExtra("EXTRA_AUTO_INSTALL", false);
		DownloadTask task = (DownloadTask) intent.getParcelableExtra("EXTRA_DOWNLOAD_INFO");
		if (task != null) {
			this.packageName = task.getPackageName();
			this.downloadId = task.getId();
			getDialogView().setTitleBarVisible(false);
			// A queued package keeps the base OK button with its own message; otherwise the
			// positive button becomes uninstall.
			if (this.packageStore.isQueued(this.packageName)) {
				getDialogView().setMessageRes(R.string.system_app_des);
			} else {
				getDialogView().setMessageRes(R.string.thirdparty_app_des);
				getDialogView().setPositiveTextRes(R.string.uninstall_old_ver);
				getDialogView().setPositiveListener(new UninstallClickListener(this));
			}
		}

		// Cancel is rebound to DialogConfirmListener whether or not a task was given.
		getDialogView().setSecondaryTextRes(R.string.cancel);
		getDialogView().setSecondaryListener(new DialogConfirmListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("------isInstall " + this.packageStore.isCached(this.packageName));
		// On each resume, if the package has left the installed cache, auto-install mode closes
		// the dialog and manual mode switches to the install offer.
		if (!this.packageStore.isCached(this.packageName)) {
			if (this.autoInstall) {
				finish();
			} else {
				refreshInstallOption();
			}
		}

	}

	private void refreshInstallOption() {
		Logger.log("refresh check sign dialog ");
		getDialogView().setPositiveTextRes(R.string.install_new_ver);
		getDialogView().setMessageRes(R.string.install_new_ver_des);
		getDialogView().setPositiveListener(new DialogInstallListener(this));
	}

	@Override
	public boolean onBackKeyPressed() {
		// In auto-install mode with the old package gone, the download's flag is cleared before
		// closing; the back key is always consumed.
		if (this.autoInstall && !this.packageStore.isCached(this.packageName)) {
			this.downloadManager.clearFlag(this.downloadId);
		}

		finish();
		return true;
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.packageStore.removePackageListener(this);
	}

	@Override
	public void onPackageInfo(PackageInfo packageInfo, boolean installed) {
	}

	@Override
	public void onPackageName(String name, boolean installed) {
		// The installed flag is ignored: any event for this package starts the follow-up, and
		// auto-install closes right after queueing the delayed install.
		if (name.equals(this.packageName)) {
			postToUi(new DialogStartRunnable(this));
			if (this.autoInstall) {
				SerialTaskExecutor.execute(new DialogDelayedInstallRunnable(this));
				finish();
			}
		}
	}
}
