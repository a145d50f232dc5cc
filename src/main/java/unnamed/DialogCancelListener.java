/*
 * Cancel handler for the manager's dialogs: cancelling sets pendingStart to false, the same reset
 * that the negative buttons and ListRefreshRunnable perform.
 */
package unnamed;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final DownloadManager owner;

    DialogCancelListener(DownloadManager downloadManager) {
        this.owner = downloadManager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.pendingStart.set(false);
    }
}
