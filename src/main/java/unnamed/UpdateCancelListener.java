/*
 * A click handler whose only effect is finishing the dialog activity it was built with.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.MarketUpdateDialog;

/**
 * Closes the update dialog without downloading.
 */
public class UpdateCancelListener implements View.OnClickListener {
    final MarketUpdateDialog activity;

    public UpdateCancelListener(MarketUpdateDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
