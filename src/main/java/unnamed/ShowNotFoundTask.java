/*
 * Shows a not-included-or-removed toast through the application context, then finishes the
 * activity; DetailPage.matches hands it to runOnUi for status 404 or 410.
 */
package unnamed;

import android.widget.Toast;

import anzhi.pad.R;

class ShowNotFoundTask implements Runnable {
    final DetailPage owner;

    ShowNotFoundTask(DetailPage page) {
        this.owner = page;
    }

    @Override
    public void run() {
        Toast.makeText(owner.getActivity().getApplicationContext(), R.string.toast_software_not_included_or_removed, 0).show();
        owner.getActivity().finish();
    }
}
