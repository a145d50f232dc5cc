package unnamed;

/**
 * Runs the owner's refresh steps.
 * 
 */
class RefreshAllRunnable implements Runnable {

	/**
	 * the hosting view
	 */
	final AbstractTabPageLayout owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the tab pager
	 */
	RefreshAllRunnable(AbstractTabPageLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Steps run in order: state, then top bar, then content, each with false.
		owner.refreshState(false);

		owner.refreshTopBar(false);

		owner.reloadContent(false);
	}
}
