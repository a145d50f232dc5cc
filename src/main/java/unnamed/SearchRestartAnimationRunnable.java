/*
 * Starts the search loading animation when SearchActivity has one; its run is identical to
 * SearchStartAnimationRunnable's.
 */
package unnamed;

import anzhi.pad.ui.SearchActivity;

public class SearchRestartAnimationRunnable implements Runnable {
    final SearchActivity activity;

    public SearchRestartAnimationRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (SearchActivity.getLoadingAnimation(activity) != null)
            SearchActivity.getLoadingAnimation(activity).start();
    }
}
