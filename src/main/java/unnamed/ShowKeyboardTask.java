/*
 * Run later through the controller's showKeyboardDelayed, it requests the soft keyboard for one
 * view and records that view in pendingFocusView so that dismissDialog can hide the keyboard
 * again.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

	final View targetView;
	final FeedbackController owner;

	ShowKeyboardTask(FeedbackController _owner, View _targetView) {

		owner = _owner;
		targetView = _targetView;
	}



	public void run() {
		InputMethodManager inputManager = (InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without an input manager or a target; the view is recorded before
		// showSoftInput, so it stays recorded even when that call throws.
		if (inputManager != null && targetView != null) {
			try {
				owner.pendingFocusView = targetView;
				inputManager.showSoftInput(targetView, 0);
			} catch (RuntimeException e) {

			}
		}
	}
}
