/*
 * Negative button of the install-warning dialog: clears the download's flag only when
 * notifyOnUncheck is set, else does nothing.
 */
package unnamed;

import android.content.DialogInterface;

class InstallWarningNegativeListener implements DialogInterface.OnClickListener {
	final InstallWarningDialog owner;

	InstallWarningNegativeListener(InstallWarningDialog installWarningDialog) {
		this.owner = installWarningDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.owner.notifyOnUncheck) {
			this.owner.manager.clearFlag(this.owner.request.getId());
		}
	}
}
