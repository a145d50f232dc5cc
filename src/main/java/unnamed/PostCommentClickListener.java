/*
 * Click handler for the empty view's post button. It starts the same flow as onCommentButtonClick.
 */
package unnamed;

import android.view.View;

class PostCommentClickListener implements View.OnClickListener {

	final CommentsPage owner;

	PostCommentClickListener(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.onCommentButtonClick();
	}
}
