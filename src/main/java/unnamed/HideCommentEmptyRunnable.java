/*
 * Posted to the UI thread after a local comment is added, to hide the no-comments view.
 */
package unnamed;

import android.view.View;

class HideCommentEmptyRunnable implements Runnable {

	final CommentsPage owner;
	
	HideCommentEmptyRunnable(CommentsPage owner){
		this.owner=owner;
	}

	@Override
	public void run() {
		owner.emptyView.setVisibility(View.GONE);
		
	}
}
