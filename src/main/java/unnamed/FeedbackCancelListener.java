/*
 * When the feedback dialog is cancelled, clears the shared static currentMode so that no screen
 * counts as active.
 */
package unnamed;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {

	final FeedbackController controller;

	FeedbackCancelListener(FeedbackController _controller) {
		controller = _controller;
	}



	@Override
	public void onCancel(DialogInterface dialog) {
		FeedbackController.currentMode = null;		
	}

}
