/*
 * Handles the DialogView secondary button. It dismisses the dialog first, then calls the builder's
 * negative listener, if one is set, with which = -2, DialogInterface.BUTTON_NEGATIVE.
 */
package unnamed;

import android.view.View;

class NegativeClickListener implements android.view.View.OnClickListener {
	final DialogBuilder builder;

	NegativeClickListener(DialogBuilder dialogbuilder) {
		builder = dialogbuilder;
	}

	public void onClick(View view) {
		builder.dialog.dismiss();
		if (builder.negativeListener != null) {
			builder.negativeListener.onClick(builder.dialog, -2);
		}
	}

}
