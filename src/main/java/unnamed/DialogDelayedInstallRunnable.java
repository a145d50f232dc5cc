package unnamed;

import anzhi.pad.ui.CheckSignatureDialog;

/**
 * Auto-install after the old version was removed; runs on the serial executor after the dialog
 * has closed.
 */
public class DialogDelayedInstallRunnable implements Runnable {
    final CheckSignatureDialog activity;

    public DialogDelayedInstallRunnable(CheckSignatureDialog activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CheckSignatureDialog.getDownloadManager(activity).installById(
                CheckSignatureDialog.getDownloadId(activity),
                CheckSignatureDialog.isFromNotification(activity), true);
    }
}
