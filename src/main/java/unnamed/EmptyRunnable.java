/*
 * A Runnable tied to a SearchActivity whose run does nothing.
 */
package unnamed;

import anzhi.pad.ui.SearchActivity;

public class EmptyRunnable implements Runnable {
    final SearchActivity activity;

    public EmptyRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
    }
}
