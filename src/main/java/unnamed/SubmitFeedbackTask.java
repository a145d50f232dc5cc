/*
 * Sends one new feedback with its content, contact and 1-based type index, then closes loading
 * dialog 14. On HTTP 200 it shows a success toast, drops the cached form so the next one starts
 * empty, clears the mode and closes the dialog. On any other result it shows a failure toast and
 * leaves the form filled.
 */
package unnamed;

import android.widget.Toast;

import anzhi.pad.R;

import java.net.HttpURLConnection;

class SubmitFeedbackTask implements Runnable {

	final FeedbackController owner;
	final String content;
	final String contact;
	final int type;

	SubmitFeedbackTask(FeedbackController _owner, String _content, String _contact, int _type) {
		owner = _owner;
		content = _content;
		contact = _contact;
		type = _type;
	}



	@Override
	public void run() {
		int result = new FeedbackRequest(owner.activity).setParams(content, contact, String.valueOf(type)).execute();
		owner.activity.dismissLoadingDialog(14);
		if(result == HttpURLConnection.HTTP_OK) {
			owner.activity.showToast(R.string.feedback_new_successful_toast, Toast.LENGTH_SHORT);
			owner.newFeedbackView = null;
			FeedbackController.currentMode = null;
			owner.activity.closeDialog(owner.dialog);
		} else {
			owner.activity.showToast(R.string.feedback_new_failed_toast, Toast.LENGTH_SHORT);
		}
	}
}
