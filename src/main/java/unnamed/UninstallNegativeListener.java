/*
 * Negative button of the uninstall dialog: clears the download's flag when notifyOnUncheck is set
 * and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

class UninstallNegativeListener implements DialogInterface.OnClickListener {
	final UninstallDialog owner;

	UninstallNegativeListener(UninstallDialog uninstallDialog) {
		this.owner = uninstallDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.owner.notifyOnUncheck) {
			this.owner.manager.clearFlag(this.owner.request.getId());
		}
	}
}
