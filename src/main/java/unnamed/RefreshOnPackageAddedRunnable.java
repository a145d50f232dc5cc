/*
 * Posted to the UI thread by onPackageInfo for the shown app, to refresh the post buttons.
 */
package unnamed;

class RefreshOnPackageAddedRunnable implements Runnable {

	final CommentsPage owner;

	RefreshOnPackageAddedRunnable(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateCommentButton();

	}

}
