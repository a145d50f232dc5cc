/*
 * Handles the retry button in the offline view by calling load(), which starts a new fetch because
 * a failed load leaves the state UNLOADED.
 */
package unnamed;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener {
    final StateLayout stateLayout;

    RefreshClickListener(StateLayout s) {
        stateLayout = s;
    }

    public void onClick(View v) {
        stateLayout.load();
    }
}
