/*
 * Accepting stores the prompt setting as the inverse of the remember box, then passes the dialog's
 * cmd and onStart to checkWifiAndSpace; pendingStart is left set for that step.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NoSdcardPositiveListener implements DialogInterface.OnClickListener {
	final NoSdcardDialog owner;
	final CheckBox chkRemember;

	NoSdcardPositiveListener(NoSdcardDialog noSdcardDialog, CheckBox checkBox) {
		this.owner = noSdcardDialog;
		this.chkRemember = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance(this.owner.activity).setSdcardPrompt(!this.chkRemember.isChecked());
		this.owner.manager.checkWifiAndSpace(this.owner.activity, this.owner.cmd, this.owner.onStart);
	}
}
