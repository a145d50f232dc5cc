/*
 * Copies the comment box text into the owner's draftContent after each edit. buildCommentView
 * restores it when the dialog is reopened, and submitReview clears it.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

class CommentTextWatcher implements TextWatcher {
	final CommentsPage owner;

	CommentTextWatcher(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.draftContent = owner.contentEdit.getText().toString();
		
	}

}
