/*
 * Button handler that sets the manager's pendingStart to false whichever button was pressed, and
 * starts nothing.
 */
package unnamed;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final DownloadManager owner;

    DismissClickListener(DownloadManager downloadManager) {
        this.owner = downloadManager;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        owner.pendingStart.set(false);
    }
}
