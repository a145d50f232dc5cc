/*
 * Passes the item to the shared DownloadManager for the dialog's context, then finishes the
 * dialog.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.MarketUpdateDialog;

/**
 * Downloads the market's new version and closes the dialog.
 */
public class UpdateConfirmListener implements View.OnClickListener {
    final MarketUpdateDialog activity;
    final ExtendedItem item;

    public UpdateConfirmListener(MarketUpdateDialog activity, ExtendedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Runs before finish, while the activity is still running, because the activity is passed
        // as the context.
        DownloadManager.getInstance(activity).download(activity, item);
        activity.finish();
    }
}
