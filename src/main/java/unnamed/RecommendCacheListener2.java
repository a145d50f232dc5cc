/*
 * Applies recommendation data delivered through the request's listener. The first element replaces
 * the grid items; when exactly two elements arrive, the second replaces the ads and a
 * ReloadHeaderTask is posted to rebuild the header. Null or empty data is ignored.
 */
package unnamed;

import java.util.List;

class RecommendCacheListener2 implements RefreshListener{
	
	final RecommendPage2 page;
	
	RecommendCacheListener2(RecommendPage2 page){
		this.page = page;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onDataReady(int type, Object... data) {
		Logger.debug("[onCacheRefreshed] with RecommendCache");
		
		if (data == null || data.length < 1) {
			return;
		}
		
		if(page.gridAdapter != null){
			List list = (List) data[0];
			page.gridAdapter.setItems(list);
		}
		
		if(data.length == 2){
			
			if(page.adsAdapter != null){
				List list1 = (List) data[1];
				page.adsAdapter.setItems(list1);
			}
			
			page.getActivity().post(new ReloadHeaderTask(this));
		}
	}

	@Override
	public void onRefreshStart() {}
}
