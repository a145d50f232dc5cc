/*
 * Handles the DialogView negative slot, which the builder treats as neutral. It dismisses the
 * dialog, then calls the builder's neutral listener, if one is set, with which = -3,
 * DialogInterface.BUTTON_NEUTRAL.
 */
package unnamed;

import android.view.View;

 class NeutralClickListener implements android.view.View.OnClickListener {
	final DialogBuilder builder;

	NeutralClickListener(DialogBuilder dialogbuilder) {
		builder = dialogbuilder;
	}

	public void onClick(View view) {
		builder.dialog.dismiss();
		if (builder.neutralListener != null) {
			builder.neutralListener.onClick(builder.dialog, -3);
		}
	}

}
