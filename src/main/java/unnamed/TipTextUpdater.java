/*
 * Sets the loading tip text on a StateLayout and makes it visible. It does nothing when
 * StringUtils.isEmpty reports the tip as empty or when the layout has no tip view, so any tip
 * shown earlier stays as it was.
 */
package unnamed;

import android.view.View;

class TipTextUpdater implements Runnable {
    final StateLayout stateLayout;
    final String tip;

    TipTextUpdater(StateLayout layout, String text) {
        stateLayout = layout;
        tip = text;
    }

    public void run() {
        if (!StringUtils.isEmpty((CharSequence) tip) && stateLayout.tipText != null) {
            stateLayout.tipText.setText(tip);
            stateLayout.tipText.setVisibility(View.VISIBLE);
        }
    }
}
