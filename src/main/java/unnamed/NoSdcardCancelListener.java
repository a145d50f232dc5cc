/*
 * Cancelling the no-SD-card dialog clears pendingStart, the same reset its negative button does.
 */
package unnamed;

import android.content.DialogInterface;

class NoSdcardCancelListener implements DialogInterface.OnCancelListener {
	final NoSdcardDialog owner;

	NoSdcardCancelListener(NoSdcardDialog noSdcardDialog) {
		this.owner = noSdcardDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.manager.pendingStart.set(false);
	}
}
