/*
 * Sets an adapter's header view and refreshes the adapter; posted when setHeaderView is called off
 * the context's thread.
 */
package unnamed;

import android.view.View;

class HeaderViewUpdater implements Runnable{

	final RecommendAdapter adapter;
	final View view;
	
	HeaderViewUpdater(RecommendAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public void run() {
		adapter.headerView = view;
    	adapter.notifyDataSetChanged();
	}

}
