/*
 * Declining stores the SD-card prompt setting as the inverse of the remember box, so a ticked box
 * turns the prompt off, then clears pendingStart.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NoSdcardNegativeListener implements DialogInterface.OnClickListener {
	final NoSdcardDialog owner;
	final CheckBox chkRemember;

	NoSdcardNegativeListener(NoSdcardDialog noSdcardDialog, CheckBox checkBox) {
		this.owner = noSdcardDialog;
		this.chkRemember = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance(this.owner.activity).setSdcardPrompt(!this.chkRemember.isChecked());
		this.owner.manager.pendingStart.set(false);
	}
}
