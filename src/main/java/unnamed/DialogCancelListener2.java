/*
 * Click listener that finishes the given DialogActivity whenever its view is clicked, closing that
 * dialog.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.DialogActivity;

public class DialogCancelListener2 implements View.OnClickListener {

    final DialogActivity activity;

    public DialogCancelListener2(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
