/*
 * Cancels every download task in a given list through the download manager and then shows the
 * delete-all toast. Each id whose cancel fails is logged and skipped.
 * ManageDownloadAdapter.confirmDeleteAll passes in the downloaded section's own task list.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DeleteAllClickListener implements DialogInterface.OnClickListener {
    DeleteAllClickListener(ManageDownloadAdapter adapter, List list) {
        this.adapter = adapter;
        this.downloads = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears the remembered open popup, so rows rebound by getChildView all hide their menus.
        adapter.selectedPackage = null;
        // cancel download and delete the downloaded file
        // A copy: each cancel refills the section's own list while this loop runs.
        for (Iterator iter = new ArrayList(downloads).iterator(); iter.hasNext();) {
            DownloadTask task = (DownloadTask)iter.next();
            // Null entries in the list are skipped rather than cancelled.
            if (null != task) {
                if (!DownloadManager.getInstance(
                        adapter.getContext()).cancelById(task.getId())) {
                    Logger.logError("fail to deleteDownload with id:"
                            + task.getId());
                }
            }
        }

        // The success toast is shown even when some cancels failed and were only logged.
        adapter.getContext().showToast(adapter.getContext().getString(
                R.string.dlg_msg_toast_delete_all_success), Toast.LENGTH_SHORT);
    }

    private final ManageDownloadAdapter adapter;
    private final List downloads;
}
