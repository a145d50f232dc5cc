package unnamed;

/**
 * The tab page layout that the page callbacks of its tab bar forward to.
 */
class TabBarOwner {
	final AbstractTabPageLayout host;

	TabBarOwner(AbstractTabPageLayout host) {
		this.host = host;
	}
}
