package unnamed;

/**
 * <p>
 * Starts the owner's loading animation, if any.
 * 
 * 
 */
class PlayerStartRunnable implements Runnable {

	/**
	 * hosting view
	 */
	final AbstractTabPageLayout owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the tab page
	 */
	PlayerStartRunnable(AbstractTabPageLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The animation is looked up when run, and a null animation is skipped.
		if (owner.loadingAnimation != null) {
			owner.loadingAnimation.start();
		}
	}
}
