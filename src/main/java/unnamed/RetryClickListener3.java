/*
 * Handles the retry button of the load-more footer. It hides the button, shows the spinner again
 * and lifts the pause set after a failed page, so loading can continue.
 */
package unnamed;

import android.view.View;

class RetryClickListener3 implements View.OnClickListener {
    RetryClickListener3(BaseLoadMoreAdapter baseLoadMoreAdapter) {
        this.adapter = baseLoadMoreAdapter;
    }

    @Override
    public void onClick(View view) {
        adapter.refreshButton.setVisibility(View.GONE);
        adapter.spinnerLayout.setVisibility(View.VISIBLE);
        adapter.resumeLoading();
    }

    final BaseLoadMoreAdapter adapter;
}
