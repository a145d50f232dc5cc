/*
 * Closes the builder's dialog when the DialogView close control is clicked, without calling any of
 * the builder's button listeners.
 */
package unnamed;

import android.view.View;

class DismissClickListener2 implements android.view.View.OnClickListener {
	final DialogBuilder builder;

	DismissClickListener2(DialogBuilder dialogbuilder) {
		builder = dialogbuilder;
	}

	public void onClick(View view) {
		builder.dialog.dismiss();
	}

}
