package unnamed;

import anzhi.pad.ui.CheckSignatureDialog;

/**
 * Posted to the UI thread when the old package is removed: the dialog switches to the install
 * option.
 */
public class DialogStartRunnable implements Runnable {
    final CheckSignatureDialog activity;

    public DialogStartRunnable(CheckSignatureDialog activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CheckSignatureDialog.refreshDialog(activity);
    }
}
