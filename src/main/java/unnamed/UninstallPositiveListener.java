/*
 * Clears the flag when notifyOnUncheck is set, then starts uninstalling the download's package
 * unless systemApp is set, where the button only acknowledges.
 */
package unnamed;

import android.content.DialogInterface;

class UninstallPositiveListener implements DialogInterface.OnClickListener {
	final UninstallDialog owner;

	UninstallPositiveListener(UninstallDialog uninstallDialog) {
		this.owner = uninstallDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.owner.notifyOnUncheck) {
			this.owner.manager.clearFlag(this.owner.request.getId());
		}
		if (!this.owner.systemApp) {
			this.owner.manager.uninstallPackage(this.owner.activity, this.owner.request.getPackageName());
		}
	}
}
