/*
 * Single-page tab that shows recommended apps in a two-column grid with an ads gallery as its
 * header row. isPageReady fetches both lists into items and adItems, the lists the two adapters
 * are built on. createPageView builds the grid adapter before the header, so createLoadMoreItem
 * can attach or drop the header according to the ad count. Resuming the page or loading its data
 * registers both adapters again.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import anzhi.pad.R;
import anzhi.pad.ui.TabActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class RecommendPage2 extends AbstractTabPageLayout {
	
	private AdGalleryView adsView;

	/**
	 * Initial capacity matches the 40 recommendations requested in isPageReady.
	 */
	private List items = new ArrayList(40);
	private List adItems = new ArrayList(3);
	
	ItemListAdapter adsAdapter;
	RecommendAdapter gridAdapter;

	MarketGridView gridView;

	View headerView;
	/**
	 * Receives the grid's touches while the header is attached, and targets the ads gallery set in
	 * initViews.
	 */
	TouchForwarder adsTouchHandler;
	

	public RecommendPage2(TabActivity act) {
		super(act);
		getTabBarLayout().removeView(getPager());
		getTabBarLayout().setBackgroundResource(R.drawable.nothing);
		adsTouchHandler = new TouchForwarder();
	}

	@Override
	public int getPageId() {
		return 1048576;
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	protected boolean isPageReady(int index, View v) {
		boolean success = false;

		// Both lists are cleared first, so a failed fetch leaves them empty rather than holding
		// stale entries.
		adItems.clear();
		items.clear();
		
		RefreshListener cacheListener = new RecommendCacheListener2(this);
		HomeRecommendRequest request = new HomeRecommendRequest(getActivity());
		request.setPath(this.getPageName());
		// This listener can apply data to the adapters through RecommendCacheListener2.
		request.setListener2(cacheListener);
        
        ArrayList recList = new ArrayList();
		ArrayList adsList = new ArrayList();
		// Requests 40 recommendations starting at index 0, along with the ads.
		int code = request.fetchRecommend(adsList, recList, 0, 40, getPageName());
		if(200 == code){
			adItems.addAll(adsList);
			items.addAll(recList);
			success = true;
		}else if(!BaseRequest.isErrorStatus(code)){
			success = true;
		}
		return success;
	}

	/**
	 * 创建当前Page的View对象
	 */
	@Override
	protected View createPageView(int position) {
		gridView = MarketGridView.inflate(getActivity());
		gridView.setId(99999);
		gridView.setNumColumns(2);
		
		// Built before initViews and createLoadMoreItem, which passes the header to it through
		// setHeaderView.
		gridAdapter = new RecommendAdapter(this, getActivity(), items, gridView);
		
		//为当前Activity添加heading Views
		headerView = this.initViews();
		
		createLoadMoreItem();
		
		setLoadMoreListener(gridAdapter);
		
		gridView.setAdapter(gridAdapter);
        
    	gridAdapter.register2();

    	return gridView;
	}

	/**
	 * 初始化广告栏View
	 */
	private View initViews() {
		
		adsView = new AdGalleryView(this.getActivity());
		
		// Touches forwarded by HeaderTouchInterceptor go to this gallery.
		adsTouchHandler.setTarget(adsView);
		
		adsAdapter = new ItemListAdapter(getActivity(), adItems, adsView);
		
		adsView.setId(R.id.gal_ads);
		adsView.setFocusable(true);
		adsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		adsView.setLandscapeItemCount(3);
		adsView.setPortraitItemCount(3);
		
		// RecommendAdapter divides by the same ratio when it sizes the header row.
		adsView.setAspectRatio(2.2375f);
		adsView.setCircular(true);
		adsView.setIndicatorVisible(true);
		adsView.bindAdapter((BaseAdapter) adsAdapter);
		
		this.addHeaderView(adsView);
		
		//intercept touch events
		this.addPageDecorator(new HeaderTouchInterceptor(this));
		
		return adsView;
	}
	
	/**
	 * 刷新广告栏表头
	 * 
	 */
	final void createLoadMoreItem(){
		// With ads, the header is attached to the grid; with none, or before the ads adapter
		// exists, it is removed.
		if(this.adsAdapter != null && this.adsAdapter.getCount() > 0){
			if(this.adsView != null){
				if(gridAdapter != null){
					gridAdapter.setHeaderView(headerView);
				}
				// Orientation mode 1 selects the landscape count. Both counts are 3 here, so 4 ads
				// turn on arrows and scrolling, while 3 leave them off.
				int adsItemSize = getActivity().getOrientationMode() == 1 ?
						this.adsView.getLandscapeItemCount() : this.adsView.getPortraitItemCount();

				// 如果广告栏中内容数量大于一屏
				if (adsAdapter.getCount() > adsItemSize) {
					adsView.setArrowsVisible(true);
					adsView.setScrollable(true);
				} else {
					adsView.setArrowsVisible(false);
					adsView.setScrollable(false);
				}
			}
		}else if(gridAdapter != null){
			gridAdapter.setHeaderView(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startLoadMore();
	}
	
	@Override
	public void loadPageData(int index) {
		startLoadMore();
	}
	
	/**
	 * Registers each adapter that exists; runs on every resume and on loadPageData.
	 */
	private void startLoadMore(){
		if(this.adsAdapter != null){
			getActivity().registerAdapter(adsAdapter);
		}
		
		if(this.gridAdapter != null){
			gridAdapter.register();
		}
	}
	
	
	@Override
	public boolean canLoadPage(int index){
    	// True when either list holds at least one entry.
    	return ((items != null && items.size() > 0)||(adItems != null && adItems.size()>0));
    }
	
	/**
	 * 即将退出页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(gridAdapter != null){
			gridAdapter.notifyLoadStart();
		}
	}
	
}
