/*
 * Scroll listener the list installs on itself. On each scroll callback it samples velocity,
 * reclassifies the edge states and may start an edge fling, in that order, because startFling
 * reads the fresh velocity and states. It then forwards both callbacks to any listener the app
 * registered.
 */
package unnamed;

import android.widget.AbsListView;

class InternalScrollListener implements AbsListView.OnScrollListener{
	final PinnedHeaderListView list;
	InternalScrollListener(PinnedHeaderListView list){
		this.list=list;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		list.updateScrollVelocity();
        list.updateStates();
        list.startFling();
        if(list.userScrollListener!=null){
            list.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(list.userScrollListener!=null){
            list.userScrollListener.onScrollStateChanged(view, scrollState);
        }
	}

}
