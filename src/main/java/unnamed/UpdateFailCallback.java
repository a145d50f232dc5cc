package unnamed;

import anzhi.pad.ui.MarketUpdateDialog;

/**
 * Called on the worker once the update fetch has ended, found or not: the progress goes.
 */
public class UpdateFailCallback implements Callback {
    final MarketUpdateDialog activity;
    final ProgressDialog progress;

    public UpdateFailCallback(MarketUpdateDialog activity, InstalledAppCache cache,
            ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onComplete() {
        progress.dismiss();
    }
}
