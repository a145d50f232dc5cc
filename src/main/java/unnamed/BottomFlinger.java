/*
 * Carries a fling into an edge the list has reached. A step with a negative delta moves the top
 * offset while the top is jointed or underlaying, and a positive delta moves the bottom offset in
 * the same way. Both calls are forced, so the offset caps hold, and any other step stops the
 * fling.
 */
package unnamed;

import android.view.View;

class BottomFlinger extends Flinger{
	
	final PinnedHeaderListView list;
	BottomFlinger(PinnedHeaderListView list, View view) {
		super(view);
		this.list=list;
	}

	@Override
	public void onFlingStep(long now, int delta, int dy, int headerHeight,
			int footerHeight, boolean forced) {
		if (list.touching) {
			stop();
		}
		if(delta<0 && (list.topState == OverscrollState.UNDER_LAYING || list.topState == OverscrollState.JOINTED)){
			// Stops once dy reaches minus the header height; the current step is still applied
			// below.
			if (dy <= -list.getHeaderHeight()) {
				stop();
			}
			list.overscrollTop(-delta, true);
		}
		else if (delta > 0 && (list.bottomState == OverscrollState.UNDER_LAYING || list.bottomState == OverscrollState.JOINTED)) {
				if (dy >= list.getFooterHeight()) {
					stop();
				}
				
				list.overscrollBottom(-delta, true);
			
		} else {
			stop();
		}

	}

}
