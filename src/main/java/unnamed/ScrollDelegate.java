/*
 * Wraps an app's AbsListView.OnScrollListener. Each onScroll first runs the owner's speed
 * recording, edge classification, fling check and header update, then forwards the scroll with the
 * first position passed through mapPosition. Scroll state changes pass straight through.
 */
package unnamed;

import android.widget.AbsListView;

/** Intercepts {@link AbsListView.OnScrollListener} and remaps position if needed. */
class ScrollDelegate implements AbsListView.OnScrollListener {

	// ~ Private Fields
	// ------------------------------------------------------------------------------------------------------------------------------

	private final AbsListView.OnScrollListener delegate;
	final PinnedHeaderGridView owner;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		delegate.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
		// Order matters: velocityY must be recorded and the edge states updated before
		// flingIfNeeded reads them.
		owner.recordScrollSpeed();
		owner.updateScrollState();
		owner.flingIfNeeded();
		owner.onScrollChanged(firstVisibleItem, visibleItemCount, totalItemCount);
		int unmappedFirstVisibleItem = owner.mapPosition(firstVisibleItem);
		if (delegate instanceof HeaderAwareListener) {
			// header-aware listeners also receive negative positions
			delegate.onScroll(view, unmappedFirstVisibleItem, visibleItemCount,
			        totalItemCount);
		} else if (unmappedFirstVisibleItem >= 0) {
			delegate.onScroll(view, unmappedFirstVisibleItem, visibleItemCount,
			        totalItemCount);
		} else {
			// Listeners that are not HeaderAwareListener get 0 in place of a negative position.
			delegate.onScroll(view, 0, visibleItemCount, totalItemCount);
		}
	}

	// ~ Constructor
	// -----------------------------------------------------------------------------------------------------------------------------

	ScrollDelegate(PinnedHeaderGridView owner, AbsListView.OnScrollListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

}
