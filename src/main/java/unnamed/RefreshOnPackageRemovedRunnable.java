/*
 * Posted to the UI thread by onPackageName for the shown app, after the installed flag is read
 * again, to refresh the post buttons.
 */
package unnamed;

class RefreshOnPackageRemovedRunnable implements Runnable {
	final CommentsPage owner;

	RefreshOnPackageRemovedRunnable(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateCommentButton();

	}

}
