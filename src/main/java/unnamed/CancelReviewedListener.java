/*
 * Confirm button of the already-reviewed notice: pressing it opens the owning page's comment
 * dialog, so the user can still post again.
 */
package unnamed;

import android.content.DialogInterface;

class CancelReviewedListener implements DialogInterface.OnClickListener {

	final CommentsPage owner;

	CancelReviewedListener(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showCommentDialog();
	}

}
