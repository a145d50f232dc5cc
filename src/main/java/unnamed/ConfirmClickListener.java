/*
 * Dialog button handler that ignores which button fired and forwards the stored activity, int and
 * callback to the manager's checkNetworkThenStart; RetryClickListener makes the same call.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final DownloadManager owner;
    final ActivityContext item;
    final int position;
    final Runnable callback;

    ConfirmClickListener(
            DownloadManager downloadManager,
            ActivityContext activity,
            int charge,
            Runnable running) {
        this.owner = downloadManager;
        this.item = activity;
        this.position = charge;
        this.callback = running;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.checkNetworkThenStart(item, position, callback);
    }
}
