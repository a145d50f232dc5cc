/*
 * Confirm button of the comment dialog, which is built not to dismiss itself on a click.
 */
package unnamed;

import android.content.DialogInterface;

class CommentDialogConfirmListener implements DialogInterface.OnClickListener {

	final CommentsPage owner;

	CommentDialogConfirmListener(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// submitReview returns false when no rating is set, so the dialog stays open for a fix;
		// otherwise it posts and closes.
		if (owner.submitReview(NavigationPath.getPath())) {
			dialog.dismiss();
		}

	}

}
