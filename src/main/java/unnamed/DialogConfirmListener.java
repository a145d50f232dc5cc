package unnamed;

import android.view.View;

import anzhi.pad.ui.CheckSignatureDialog;

/**
 * The cancel button: closes the dialog the way the back key does.
 */
public class DialogConfirmListener implements View.OnClickListener {
    final CheckSignatureDialog activity;

    public DialogConfirmListener(CheckSignatureDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackKeyPressed();
    }
}
