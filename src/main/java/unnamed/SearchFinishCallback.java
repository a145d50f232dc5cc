/*
 * Finish callback that closes the SearchActivity it was built with when onFinish is called.
 */
package unnamed;

import anzhi.pad.ui.SearchActivity;

public class SearchFinishCallback implements FinishCallback2 {
    final SearchActivity activity;

    public SearchFinishCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
