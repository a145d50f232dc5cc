/*
 * Confirms deleting one download. It clears the adapter's selected package and cancels the task by
 * id. A failure is only logged, while a success shows a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import anzhi.pad.R;

class DeleteDownloadClickListener implements DialogInterface.OnClickListener {
    DeleteDownloadClickListener(ManageDownloadAdapter adapter,
            DownloadTask task) {
        this.adapter = adapter;
        this.download = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no selected package, no row keeps its popup open when the grid rebinds.
        adapter.selectedPackage = null;
        // cancel download and delete the downloaded file
        if (!DownloadManager.getInstance(adapter.getContext()).cancelById(download.getId())) {
            Logger.logError("fail to deleteDownload with id:"
                    + download.getId());
        } else {
            // add the toast
            adapter.getContext().showToast(adapter.getContext().getString(
                    R.string.dlg_msg_toast_delete_success), Toast.LENGTH_SHORT);
        }
    }

    private final ManageDownloadAdapter adapter;
    private final DownloadTask download;
}
