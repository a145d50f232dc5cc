/*
 * Runs on the UI thread with the result of a comment list request: args[0] is the comment list and
 * args[1] a CommentSummary.
 */
package unnamed;

import android.view.View;

import java.util.List;

class CommentsLoadedRunnable implements Runnable {
	final CommentsPage owner;
	final Object[] args;

	CommentsLoadedRunnable(CommentsPage owner, Object[] args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public void run() {
		List comments = (List) args[0];
		// An empty or missing list leaves the current items and the empty view as they are.
		if (comments != null && comments.size() > 0&&owner.adapter!=null) {
				owner.emptyView.setVisibility(View.GONE);
			
			owner.adapter.setItems(comments);
			CommentSummary summary = (CommentSummary) args[1];
			if (summary != null) {
				owner.summary = summary;
				if(owner.headerView!= null){
				}
			}
		}
		// This resumes the loading paused by onRefreshStart, even when no rows arrived.
		if (owner.adapter != null) {
			owner.adapter.resumeLoading();
		}
	}

}
