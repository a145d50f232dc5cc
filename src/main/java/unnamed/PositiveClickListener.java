/*
 * Handles the positive button. It dismisses the dialog only while the builder's autoDismiss is
 * true, so the dialog can stay open after a click. It then calls the positive listener, if set,
 * with which = -1, DialogInterface.BUTTON_POSITIVE.
 */
package unnamed;

import android.view.View;

class PositiveClickListener implements android.view.View.OnClickListener {
	final DialogBuilder builder;
	PositiveClickListener(DialogBuilder builder1) {
		builder = builder1;
	}

	public void onClick(View view) {
		if (builder.autoDismiss)
			builder.dialog.dismiss();
		if (builder.positiveListener != null)
			builder.positiveListener.onClick(builder.dialog, -1);
	}


}
