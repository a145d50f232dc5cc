package unnamed;

import android.view.View;

import anzhi.pad.ui.CheckSignatureDialog;

/**
 * Installs the downloaded package once the old version is gone, then closes the dialog.
 */
public class DialogInstallListener implements View.OnClickListener {
    final CheckSignatureDialog activity;

    public DialogInstallListener(CheckSignatureDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CheckSignatureDialog.getDownloadManager(activity).installById(
                CheckSignatureDialog.getDownloadId(activity),
                CheckSignatureDialog.isFromNotification(activity),
                CheckSignatureDialog.isAutoInstall(activity));
        activity.finish();
    }
}
