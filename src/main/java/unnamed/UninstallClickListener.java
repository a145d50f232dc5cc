package unnamed;

import android.view.View;

import anzhi.pad.ui.CheckSignatureDialog;

/**
 * Asks the system to uninstall the installed version whose signature differs; the dialog stays
 * open and offers the install once the package is gone.
 */
public class UninstallClickListener implements View.OnClickListener {
    final CheckSignatureDialog activity;

    public UninstallClickListener(CheckSignatureDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CheckSignatureDialog.getDownloadManager(activity).uninstallPackage(activity,
                CheckSignatureDialog.getPackageName(activity));
    }
}
