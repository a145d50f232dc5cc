/*
 * Posted to the UI thread when the app's download finishes, to update both post buttons.
 */
package unnamed;

class RefreshOnDownloadRunnable implements Runnable {

	final CommentsPage owner;

	RefreshOnDownloadRunnable(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateCommentButton();
	}
}
