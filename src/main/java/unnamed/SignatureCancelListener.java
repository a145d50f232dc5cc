package unnamed;

import android.content.DialogInterface;

/**
 * The negative button clears pendingStart, as FinishTask does after a start.
 */
class SignatureCancelListener implements DialogInterface.OnClickListener {
	final SignatureMismatchDialog owner;

	SignatureCancelListener(SignatureMismatchDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.manager.pendingStart.set(false);
	}
}
