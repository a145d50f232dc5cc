/*
 * Settles an over-scrolled edge after release. Each step moves the top edge if it is
 * over-scrolled, else the bottom edge, by the step's delta without forcing. It stops when neither
 * edge is over-scrolled.
 */
package unnamed;

import android.view.View;

class TopFlinger extends Flinger {
	
	final PinnedHeaderListView list;
	TopFlinger(PinnedHeaderListView list, View view) {
		super(view);
		this.list=list;
		
	}

	@Override
	public void onFlingStep(long now, int delta, int dy, int headerHeight, int footerHeight,
			boolean forced) {

		if (list.topState == OverscrollState.OVER_SCROLLED) {
			list.overscrollTop(-delta, false);
		} else if (list.bottomState == OverscrollState.OVER_SCROLLED) {
			list.overscrollBottom(-delta, false);
		} else {
			stop();
		}
	}
}
