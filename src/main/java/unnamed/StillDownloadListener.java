package unnamed;

import android.content.DialogInterface;

/**
 * The positive button passes the app size and the same onStart on to the network check; pendingStart
 * stays set.
 */
class StillDownloadListener implements DialogInterface.OnClickListener {
	final SignatureMismatchDialog owner;

	StillDownloadListener(SignatureMismatchDialog signatureMismatchDialog) {
		this.owner = signatureMismatchDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.manager.checkNetworkThenStart(this.owner.activity, this.owner.appInfo.getSize(), this.owner.onStart);
	}
}
