/*
 * Forwards comment button clicks to the owning header's listener, ignoring them while no listener
 * is set.
 */
package unnamed;

import android.view.View;

class CommentButtonClickListener implements View.OnClickListener {

    final CommentHeaderView owner;

    CommentButtonClickListener(CommentHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onCommentButtonClick();
        }
    }
}
