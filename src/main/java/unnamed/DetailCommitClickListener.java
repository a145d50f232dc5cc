/*
 * Handles the detail page's commit button: it hides the reply input's keyboard, then submits the
 * reply for the conversation id currently shown.
 */
package unnamed;

import android.view.View;

class DetailCommitClickListener implements View.OnClickListener {

	final FeedbackDetailPage owner;

	DetailCommitClickListener(FeedbackDetailPage _owner) {
		owner = _owner;
	}



	@Override
	public void onClick(View view) {
		owner.owner.hideKeyboard(owner.owner.replyInput);
		owner.owner.submitReply(owner.owner.currentDetailId);
	}

}
