/*
 * Positive button of the install-warning dialog: hands the same download, checkSignature and
 * notifyOnUncheck the dialog was built with to checkSignatureAndInstall.
 */
package unnamed;

import android.content.DialogInterface;

class InstallWarningPositiveListener implements DialogInterface.OnClickListener {
	final InstallWarningDialog owner;

	InstallWarningPositiveListener(InstallWarningDialog installWarningDialog) {
		this.owner = installWarningDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.manager.checkSignatureAndInstall(this.owner.request, this.owner.checkSignature, this.owner.notifyOnUncheck);
	}
}
