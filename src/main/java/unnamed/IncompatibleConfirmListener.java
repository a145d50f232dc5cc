/*
 * Positive-button handler for the incompatible-app dialog that reads the activity, app info and
 * callback from the parent runnable and passes them to checkSignatureThenStart.
 */
package unnamed;

import android.content.DialogInterface;

class IncompatibleConfirmListener implements DialogInterface.OnClickListener {

    final IncompatibleDialogRunnable parent;

    IncompatibleConfirmListener(IncompatibleDialogRunnable runnable) {
        this.parent = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.checkSignatureThenStart(parent.item, parent.info, parent.callback);
    }
}
