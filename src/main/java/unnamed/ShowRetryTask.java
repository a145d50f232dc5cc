/*
 * Posted after a failed page. It keeps hasMore true so the footer stays, swaps the spinner for the
 * retry button and pauses loading until that button is pressed.
 */
package unnamed;

import android.view.View;

class ShowRetryTask implements Runnable {
    ShowRetryTask(BaseLoadMoreAdapter baseLoadMoreAdapter) {
        this.adapter = baseLoadMoreAdapter;
    }

    @Override
    public void run() {
        adapter.hasMore = true;
        adapter.refreshButton.setVisibility(View.VISIBLE);
        adapter.spinnerLayout.setVisibility(View.GONE);
        adapter.pauseLoading();
    }

    final BaseLoadMoreAdapter adapter;
}
