/*
 * Runs when the clear-cache confirmation is accepted: it shows a fresh progress dialog stored on
 * the controller and only then starts the asynchronous clear, so the result handler has a dialog
 * to dismiss.
 */
package unnamed;

import android.content.DialogInterface;

import anzhi.pad.R;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    final SettingsDialogController owner;

    ClearCacheConfirmListener(SettingsDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.progressDialog = new ProgressDialog(owner.activity);
        owner.progressDialog.setMessage(owner.activity
                .getStringRes(R.string.set_clear_prg_msg));
        owner.progressDialog.show();
        owner.clearCacheAsync();
    }
}
