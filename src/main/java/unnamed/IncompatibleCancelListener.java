/*
 * Negative-button handler for the incompatible-app dialog; it sets the owning manager's
 * pendingStart to false through the parent runnable.
 */
package unnamed;

import android.content.DialogInterface;

class IncompatibleCancelListener implements DialogInterface.OnClickListener {

    final IncompatibleDialogRunnable parent;

    IncompatibleCancelListener(IncompatibleDialogRunnable runnable) {
        this.parent = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.pendingStart.set(false);
    }
}
