/*
 * Click listener that asks SearchActivity to retry loading through its static retryLoad helper.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.SearchActivity;

public class SearchRetryClickListener implements View.OnClickListener {
    final SearchActivity activity;

    public SearchRetryClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        SearchActivity.retryLoad(activity);
    }
}
