/*
 * Hides the search footer together with its loading and failure rows through SearchActivity's
 * static helpers, as HideLoadingRunnable does for ListLoadMoreView.
 */
package unnamed;

import anzhi.pad.ui.SearchActivity;

public class SearchHideLoadingRunnable implements Runnable {
    final SearchActivity activity;

    public SearchHideLoadingRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SearchActivity.setFooterVisibleFor(activity, false);
        SearchActivity.setLoadingVisibleFor(activity, false);
        SearchActivity.setFailedVisibleFor(activity, false);
    }
}
