package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import anzhi.pad.R;
import anzhi.pad.ui.AppDetailActivity;

/**
 * <p>
 * The details page view which is composed of three tab pages: details,
 * comments and history.
 * 
 */
public class AppDetailTabView extends RelativeLayout implements ActivityEvents, TabBarListener, PageChangeListener {

	/**
	 * the page views, one per tab
	 */
	ListLoadMoreView[] pageViews;



	private TabBar tabBar;

	private TabPager pager;
	private TabAdapter2 tabPagerAdapter;
	private GridItemAdapter pagerListener;

	/**
	 * set true once a tab has been selected.
	 */
	private boolean initialized = false;

	/**
	 * selected tab position
	 */
	private int selectedTab = 0;
	private AppDetailActivity activity;

	private DetailTab[] pages;
	private String currentPageTag;
	private int tabBarHeight;
	
	private AppInfo detail;


	/**
	 * Constructor.
	 * 
	 * @param activity the hosting activity
	 * @param data the app shown by the pages
	 */
	public AppDetailTabView(AppDetailActivity activity, AppInfo data) {
		super(activity);
		this.activity = activity;
		this.detail = data;
		
		// Exactly three pages are created, one per tabTitles entry; changing tabTitles needs
		// matching pages here.
		buildTabs();
		this.pages=new DetailTab[getTabCount()];
		this.pages[0]=new DetailPage(this,detail, 0);
		this.pages[1]=new CommentsPage(this,detail, 1);
		this.pages[2]=new DetailListFragment(this,detail, 2);

	}



	/**
	 * Gets the activity field.
	 * 
	 * @return the activity
	 */
	public AppDetailActivity getActivity() {
		return activity;
	}
	
	public CharSequence getTabTitle(int position) {
		// Position must be 0 to 2.
		return getActivity().loadText(tabTitles[position]);
	}

	public int getTabCount() {
		return tabTitles.length;
	}


	/**
	 * Gets the pageViews field.
	 * 
	 * @param position the pageview position.
	 * @return the pageViews
	 */
	public ListLoadMoreView getPageView(int position) {
		return pageViews[position];
	}

	/**
	 * Adds content to the tab pager.
	 * 
	 * 
	 * 
	 */
	public void addPage(View pageView) {
		pager.addPageView(pageView);
	}

	/**
	 * A horizontal scroller inside a page keeps the swipes that start on it: the pager takes none
	 * of them.
	 */
	public void registerScrollView(View scrollView) {
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pager.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	/**
	 * Build tabs.
	 */
	private void buildTabs() {
		pager = new TabPager(getActivity());
		LayoutParams pagerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pageViews = new ListLoadMoreView[getTabCount()];

		// Swiping between pages is off; pages change through the tab bar.
		pager.setScrollable(false);

		pagerListener = new GridItemAdapter(this);
		pager.setPageAdapter(pagerListener);

		pager.setPageListener((PageChangeListener) this);

		// tab bar
		RelativeLayout rl = new RelativeLayout(getActivity());
		tabBar = new TabBar(getActivity());
		tabBar.setFocusable(true);

		tabPagerAdapter = new TabAdapter2(this);
		tabBar.setTabAdapter(tabPagerAdapter);
		tabBar.setTabListener((TabBarListener) this);
		tabBar.setPager(pager);

		tabBar.setItemWidth(-1);
		tabBar.setTouchExpansion(0, getActivity().getDimensionOffset(R.dimen.tab_touch_expansion_bottom));

		Drawable d = getActivity().loadDrawable(
				R.drawable.tab_selector);
		tabBar.setSelectorDrawable(d);

		tabBarHeight = getActivity().getDimensionSize(R.dimen.tab_bar_height);
		// The tab bar is three tab item widths wide, one per tab.
		LayoutParams clp = new LayoutParams(getActivity().getDimensionSize(
				R.dimen.tab_item_width)
				* 3, tabBarHeight);
		rl.addView(tabBar, clp);
		rl.setBackgroundResource(R.drawable.bg_tab);
		rl.setId(R.id.tab_bar);

		// final layout
		LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_TOP);
		addView(rl, rlp);

		pagerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The pager sits below the tab bar, found through the tab_bar id set above.
		pagerLP.addRule(BELOW, rl.getId());
		pagerLP.topMargin = getActivity().getDimensionOffset(R.dimen.view_pager_top_margin);

		pager.setLayoutParams(pagerLP);
		addView(pager);
	}

	@Override
	public void onResume() {
		setVisibility(View.VISIBLE);
		// The first resume selects getCurrentTab, which is always 0, and then populates the pager.
		if (!initialized) {
			int lastSelectedTab = getCurrentTab();
			focusTab(lastSelectedTab, false);
			pager.populate();
		} else {
		
			// Later resumes re-notify only the selected page, and only while the pager is idle.
			if (!pager.isScrolling() && !pager.isSettling()) {
				int currentPage = tabBar.getSelectedTab();
				if (currentPage >= 0 && currentPage < pageViews.length) {
					pageViews[currentPage].load();
				}
			}
		}
	}

	@Override
	public void onStart() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		setVisibility(View.INVISIBLE);

	}

	/**
	 * Setups focus, selected item position as well as pager position.
	 * 
	 * 
	 */
	private void focusTab(int position, boolean immediate) {
		// Out-of-range positions are ignored.
		if (position >= 0 && position < tabBar.getTabCount()) {
			tabBar.prepareSelection();
			tabBar.selectTab(position, immediate);
		}
	}


	
	@Override
	public void onPause() {
		if (pages != null) {
			for (int i = 0; i < pages.length; i ++) {
				if (pages[i] != null) {
					pages[i].onPause();
				}
			}
		}
	}

	public void onRefresh() {
		if (pages != null) {
			for (int i = 0; i < pages.length; i ++) {
				if (pages[i] != null) {
					pages[i].onRefresh();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (pages != null) {
			for (int i = 0; i < pages.length; i ++) {
				if (pages[i] != null) {
					// onHide is where CommentsPage removes its download and package listeners.
					pages[i].onHide();
				}
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}



	@Override
	public void onTabReselected(int position) {

	}
	

	/**
	 * Handles tab selection.
	 * 
	 * @param pageIndex page position
	 * @param isScrolling page scrolling
	 */
	@Override
	public void onTabChanged(int pageIndex, boolean isScrolling) {
		// Ignored while hidden or mid-scroll, so only a settled selection updates the path.
		if (getVisibility() == View.VISIBLE && !isScrolling) {
			if (pageIndex >= 0 && pageIndex < pageViews.length) {
				initialized = true;
				// The path is trimmed back before this tab's title is appended. currentPageTag is
				// taken before the layout entry is added, so it ends at the title.
				NavigationPath.removeBackward(9437184, false);
				NavigationPath.append2(pages[pageIndex].getTitleRes());
				currentPageTag=NavigationPath.getPath();
				pageViews[pageIndex].load();
				NavigationPath.append2(pages[pageIndex].getLayoutRes());

			}
		}
	}

	/**
	 * Selects the given tab when the pager is idle.
	 */
	final void selectTabIfIdle(int position) {
		if (!pager.isScrolling() && !pager.isSettling()) {
			onPageSelected(position);
		}
	}


	public boolean isPageEnabled(int position) {
		return pages[position].isEnabled();
	}



	public int getTabIndex() {
		return 0;
	}

	public int getCurrentTab() {

		return 0;

	}

	public void refreshPage(final int position) {

		pages[position].onShow();

	}
	
	protected boolean isPageTouched(int position, View caller) {
		// Page requests are tagged with the path captured at the last settled tab change.
		return pages[position].matches(currentPageTag);

	}
	
	/**
	 * The order sets tab positions: 0 details, 1 comments, 2 history, matching the pages built in
	 * the constructor.
	 */
	private final static int[] tabTitles = {
			R.string.detail_tab_details, R.string.detail_tab_comments,
			R.string.detail_tab_history };
	
	protected View getPageViewAt(int position) {
		View pageView=null;
		// Positions other than 0 to 2 return null.
		switch (position) {
		case 0:
			pageView=pages[position].createView();
			break;
		case 1:
			pageView=pages[position].createView();
			break;

		case 2:
			pageView=pages[position].createView();
			break;
		}
		return pageView;
	}
	/**
	 * Called when the hosting tab page is selected.
	 * 
	 * @param position tab position, zero based
	 */
	public void onPageSelected(int position) {
		// The position must index pages, 0 to 2.
		pages[position].onResume();
	}

}
