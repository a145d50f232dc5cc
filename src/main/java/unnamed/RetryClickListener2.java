/*
 * Forwards a click on the footer's retry view to ListLoadMoreView.onRetry, which restarts loading.
 */
package unnamed;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {

    final ListLoadMoreView owner;

    RetryClickListener2(ListLoadMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onRetry();
    }
}
