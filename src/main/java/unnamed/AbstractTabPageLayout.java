package unnamed;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import anzhi.pad.R;
import anzhi.pad.ui.TabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of TabActivity holding sub-pages under a tab bar: the titles come from getPageTitle
 * (TabAdapter), each sub-page is a TabItemCallback state layout that loads through isPageReady on
 * a worker thread and then shows createPageView. Subclasses give the page's path id (getPageId)
 * and, per sub-page, the path ids appended when it is selected (getPageWidth, getPageHeight).
 */
public abstract class AbstractTabPageLayout extends LinearLayout implements ActivityEvents,
		TabBarListener {

	/**
	 * Started by DelayedStartRunnable and PlayerStartRunnable when set.
	 */
	AnimationDrawable loadingAnimation;

	private final TabActivity activity;
	private final LinearLayout tabBarLayout;
	private final TabBar tabBar;
	private final TabPager pager;
	private final TabItemCallback[] pages;
	private final List<TouchInterceptor> decorators = new ArrayList<TouchInterceptor>();
	private final List<View> headers = new ArrayList<View>();
	private final List<BaseAdapter> loadMoreListeners = new ArrayList<BaseAdapter>();
	private String pageName = "";
	private int currentPage = -1;

	public AbstractTabPageLayout(TabActivity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);

		tabBar = new TabBar(activity);
		tabBar.setTabAdapter(new TabAdapter(this));
		tabBar.setTabListener(this);
		tabBar.setOnClickListener(new OwnerClickListener(this));
		tabBarLayout = new LinearLayout(activity);
		tabBarLayout.setBackgroundResource(R.drawable.bg_tab);
		tabBarLayout.addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				activity.getDimensionSize(R.dimen.tab_bar_height)));
		addView(tabBarLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		pager = new TabPager(activity);
		pager.setScrollable(false);
		tabBar.setPager(pager);
		TabBarOwner owner = new TabBarOwner(this);
		pages = new TabItemCallback[getPageCount()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new TabItemCallback(owner, activity, i);
			pager.addPageView(pages[i]);
		}
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TabActivity getActivity() {
		return activity;
	}

	public ViewGroup getTabBarLayout() {
		return tabBarLayout;
	}

	/**
	 * The strip of sub-page titles inside getTabBarLayout.
	 */
	public View getPager() {
		return tabBar;
	}

	public abstract int getPageCount();

	public abstract CharSequence getPageTitle(int position);

	/**
	 * The path id of this page.
	 */
	public abstract int getPageId();

	/**
	 * Path id of the sub-page, appended when it is selected; 0 for none.
	 */
	protected int getPageWidth(int index) {
		return 0;
	}

	/**
	 * Path id appended after the sub-page's path is taken as its page name; 0 for none.
	 */
	protected int getPageHeight(int index) {
		return 0;
	}

	/**
	 * Runs on a worker thread: loads the sub-page's data; false shows the failed view.
	 */
	protected abstract boolean isPageReady(int index, View caller);

	protected abstract View createPageView(int index);

	/**
	 * Called when a loaded sub-page is shown again.
	 */
	public abstract void loadPageData(int index);

	/**
	 * Whether the sub-page has content to show; without, its no-content view shows.
	 */
	public boolean canLoadPage(int index) {
		return index >= 0 && index < getPageCount();
	}

	/**
	 * The no-content text of a sub-page; null keeps the layout's text.
	 */
	public CharSequence getEmptyText(int index) {
		return null;
	}

	/**
	 * The navigation path of the shown sub-page, sent with its requests.
	 */
	public String getPageName() {
		return pageName;
	}

	// TabItemCallback's calls.

	boolean loadPage(int index, View caller) {
		return isPageReady(index, caller);
	}

	boolean isPageEnabled(int index) {
		return canLoadPage(index);
	}

	void refreshPage(int index) {
		loadPageData(index);
	}

	/**
	 * TabAdapter's hook after a title item is bound.
	 */
	void onPageBound(int position, TabItem item) {
		item.setSelected(position == currentPage);
	}

	/**
	 * A click on the tab bar reloads the shown sub-page.
	 */
	void handleClick() {
		post(new RefreshAllRunnable(this));
	}

	void refreshState(boolean animate) {
		if (loadingAnimation != null) {
			post(animate ? new PlayerStartRunnable(this) : new DelayedStartRunnable(this));
		}
	}

	void refreshTopBar(boolean animate) {
		for (View header : headers) {
			header.requestLayout();
		}
	}

	void reloadContent(boolean force) {
		if (currentPage >= 0) {
			if (force) {
				pages[currentPage].clear();
			}
			pages[currentPage].load();
		}
	}

	public void addHeaderView(View header) {
		headers.add(header);
	}

	/**
	 * Decorators see every touch on the page first; one that handles it consumes it.
	 */
	public void addPageDecorator(TouchInterceptor decorator) {
		decorators.add(decorator);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (TouchInterceptor decorator : decorators) {
			if (decorator.onTouchEvent(ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The adapters whose data the page refreshes on resume.
	 */
	public void setLoadMoreListener(BaseAdapter adapter) {
		loadMoreListeners.add(adapter);
	}

	private void selectPage(int index) {
		if (index < 0 || index >= pages.length) {
			return;
		}
		currentPage = index;
		NavigationPath.removeBackward(getPageId(), false);
		if (getPageWidth(index) != 0) {
			NavigationPath.append2(getPageWidth(index));
		}
		pageName = NavigationPath.getPath();
		if (getPageHeight(index) != 0) {
			NavigationPath.append2(getPageHeight(index));
		}
		pages[index].load();
	}

	@Override
	public void onTabChanged(int index, boolean isScrolling) {
		if (!isScrolling) {
			selectPage(index);
		}
	}

	@Override
	public void onTabReselected(int index) {
		reloadContent(false);
	}

	// ActivityEvents.

	@Override
	public int getTabIndex() {
		return getPageId();
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
		// Selecting a tab reaches selectPage through onTabChanged.
		if (currentPage < 0) {
			tabBar.selectTab(0, false);
		} else {
			selectPage(currentPage);
		}
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		show();
	}

	@Override
	public void onStop() {
		hide();
	}

	@Override
	public void onResume() {
		for (BaseAdapter adapter : loadMoreListeners) {
			activity.notifyAdapter(adapter);
		}
	}

	@Override
	public void onPause() {
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		int index = intent == null ? -1 : intent.getIntExtra("EXTRA_SECTION_INDEX", -1);
		if (index >= 0 && index < pages.length) {
			tabBar.selectTab(index, false);
		}
	}

	@Override
	public void onDestroy() {
		decorators.clear();
		loadMoreListeners.clear();
	}
}
