/*
 * Dialog button handler that, whichever button fired, passes the stored activity, int and callback
 * to the manager's checkNetworkThenStart, the same call ConfirmClickListener makes.
 */
package unnamed;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final DownloadManager owner;
    final ActivityContext item;
    final int position;
    final Runnable callback;

    RetryClickListener(
            DownloadManager downloadManager,
            ActivityContext baseActivity,
            int winch,
            Runnable running) {
        this.owner = downloadManager;
        this.item = baseActivity;
        this.position = winch;
        this.callback = running;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.checkNetworkThenStart(item, position, callback);
    }
}
