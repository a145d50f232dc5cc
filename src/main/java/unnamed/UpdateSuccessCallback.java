package unnamed;

import anzhi.pad.ui.MarketUpdateDialog;

/**
 * Runs on a worker when no update info is cached: asks the server for this app's latest version,
 * keeps it as the cache's latest (as fetchUpdate does, so its finished download sends the receipt)
 * and shows it in the dialog, or closes the dialog when the server has none to offer.
 */
public class UpdateSuccessCallback implements Runnable {
    final MarketUpdateDialog activity;
    final InstalledAppCache cache;

    public UpdateSuccessCallback(MarketUpdateDialog activity, InstalledAppCache cache) {
        this.activity = activity;
        this.cache = cache;
    }

    @Override
    public void run() {
        final ExtendedItem item = new ExtendedItem();
        final boolean found = new MarketUpdateRequest(cache.getContext(), null)
                .setResponseParams(item).execute() == 200;
        if (found) {
            cache.setLatestInfo(item);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (found) {
                    MarketUpdateDialog.showUpdate(activity, item);
                } else {
                    activity.finish();
                }
            }
        });
    }
}
