/*
 * Click listener that calls the dialog's back callback, read at tap time, and does nothing when
 * none is set.
 */
package unnamed;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final DialogView dialog;
    
    BackClickListener2(DialogView dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        if (this.dialog.backCallback != null)
            this.dialog.backCallback.onBack();
    }
}
