package unnamed;

/**
 * <p>
 * Starts the owner's loading animation, if any.
 * 
 * 
 */
class DelayedStartRunnable implements Runnable {

	/**
	 * hosting view
	 */
	final AbstractTabPageLayout owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the tab page layout
	 */
	DelayedStartRunnable(AbstractTabPageLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The field is read when the runnable runs, so an animation set after construction still
		// starts; null is skipped.
		if (owner.loadingAnimation != null) {
			owner.loadingAnimation.start();
		}
	}
}
