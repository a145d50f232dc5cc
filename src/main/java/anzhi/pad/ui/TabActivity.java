/*
 * Abstract base for screens with a vertical tab bar in a ScrollView on the left and a FrameLayout
 * content area to its right, all inside a TouchInterceptLayout. The subclass supplies the tab
 * count through onLoadStart, which sizes the tabs array and bounds every index check, and the
 * default tab; its hooks onLoadEnd and onLoadComplete run once the tab bar is configured and once
 * the content container exists. Resume, pause and destroy are forwarded to every tab, so each slot
 * of tabs must be set before then. switchTab is the only place the current tab changes;
 * popBackStack removes pages stacked over the content one by one and shows the tab again once the
 * stack is empty.
 */
package anzhi.pad.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationPath;
import unnamed.AppInfo;
import unnamed.FeedbackController;
import unnamed.FeedbackMode;
import unnamed.ActivityEvents;
import unnamed.ListLoadMoreView;
import unnamed.TouchInterceptLayout;
import unnamed.ContextMenuListener;
import unnamed.SearchActionListener;
import unnamed.TabBar2;
import unnamed.TabSelectionListener;
import unnamed.Logger;

public abstract class TabActivity extends ActionBarActivity
		implements
			SearchActionListener,
			TabSelectionListener {

	public static boolean sHandled = false;

	/**
	 * -1 means no tab has been shown yet; switchTab uses it to skip hiding a previous tab.
	 */
	private int currentTabIndex = -1;
	private ScrollView naviBar;
	public TabBar2 tabBar;

	protected FrameLayout contentContainer;
	protected ActivityEvents[] tabs;
	/**
	 * Views stacked over the current tab's content; the last element is the top, and each is cast
	 * to ListLoadMoreView when removed.
	 */
	protected List backStack = new ArrayList(4);

	private ContextMenuListener contextMenuHandler;

	public int getCurrentTab() {
		return this.currentTabIndex;
	}


	@Override
	protected void handleMessage(Message msg) {
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sized before super.onCreate so the array already exists when the superclass's creation
		// runs.
		tabs = new ActivityEvents[onLoadStart()];
		super.onCreate(savedInstanceState);
	}

	// 标签页数量
	public abstract int onLoadStart();

	@Override
	public void onResume() {
		super.onResume();

		// Throws NullPointerException if any slot is still empty.
		for (ActivityEvents tabContainer : tabs) {
			tabContainer.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ActivityEvents tabContainer : tabs) {
			tabContainer.dispatchPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityEvents tabContainer : tabs) {
			tabContainer.dispatchDestroy();
		}
	}

	@Override
	protected View createContentView() {
		TouchInterceptLayout screen = new TouchInterceptLayout(this, this);

		tabBar = new TabBar2(getActivityContext(), 1);
		tabBar.setBackgroundColor(getColorValue(R.color.action_bar_title_icon_bg));
		tabBar.setTabBackgroundResource(R.drawable.bg_navi_item);
		tabBar.setTabSize(getDimensionPixelOffset(R.dimen.navi_item_height));
		int dim = getDimensionPixelOffset(R.dimen.navi_item_icon_side);
		tabBar.setIconDimensions(dim, dim);
		tabBar.setTabPadding(getDimensionPixelOffset(R.dimen.navi_item_padding_left), 0, 0, 0);
		tabBar.setTextMargin(getDimensionPixelOffset(R.dimen.navi_item_icon_text_margin));

		tabBar.setTitleTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(float) getDimensionPixelOffset(R.dimen.navi_item_text_size_normal));

		tabBar.setTitleColorResource(R.color.navi_item_text);
		tabBar.setScaleType(ImageView.ScaleType.FIT_XY);
		tabBar.setIconSize(RelativeLayout.LayoutParams.WRAP_CONTENT);
		tabBar.setLeadingIconResource(R.drawable.tab_bar_header_divider);
		tabBar.setIconResource(R.drawable.tab_bar_divider);

		tabBar.setSelectionListener(this);
		tabBar.setFocusable(false);
		tabBar.setFocusableInTouchMode(false);
		tabBar.setSelected(false);

		tabBar.setSelectionListener(this);

		// Runs after the tab bar is fully configured and before it is added to the ScrollView.
		this.onLoadEnd();

		RelativeLayout.LayoutParams naviParams = new RelativeLayout.LayoutParams(getDimensionPixelOffset(R.dimen.tab_bar_width), RelativeLayout.LayoutParams.MATCH_PARENT);
		naviParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		naviParams.topMargin = getDimensionPixelOffset(R.dimen.action_bar_bottom_margin);
		naviParams.rightMargin = getDimensionPixelOffset(R.dimen.navi_bar_right_margin);

		naviBar = new ScrollView(this);
		naviBar.setId(R.id.navi_bar);
		naviBar.addView(tabBar, naviParams);
		naviBar.setBackgroundResource(R.color.action_bar_title_icon_bg);

		screen.addView(naviBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		contentContainer = new FrameLayout(getActivityContext());
		contentContainer.setId(R.id.content_container);
		contentContainer.setFocusable(false);
		contentContainer.setFocusableInTouchMode(false);

		// Runs after the content container exists but before it is added to the screen.
		this.onLoadComplete();

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.navi_bar);

		screen.addView(contentContainer, contentParams);

		return screen;
	}
	protected abstract void onLoadEnd();

	protected abstract void onLoadComplete();

	@Override
	public boolean canSelectTab(int index) {
		return true;
	}

	@Override
	public void onTabSelected(int index) {
		// Passes the activity's current intent, so the tab receives whatever intent last started
		// the activity.
		this.switchTab(index, this.getIntent());
	}

	@Override
	public void handleIntent(Intent intent) {
		// A relaunch from the recents list keeps the tab already shown, provided a valid one is
		// shown; otherwise the tab comes from the intent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
				&& currentTabIndex >= 0 && currentTabIndex < onLoadStart()) {
				Logger.d("Ignore History Launch");
		} else {
			int tabIndex = intent.getIntExtra("EXTRA_NAVI_INDEX", -1);
			Logger.e("tabIndex:" + tabIndex);
			// Out of range falls back to the default, e.g. EXTRA_NAVI_INDEX 7 with five tabs, or a
			// missing extra (-1), both give getDefaultTabIndex().
			if (tabIndex < 0 || tabIndex >= onLoadStart()) {
					tabIndex = this.getDefaultTabIndex();
			}
			FeedbackController pageHelper = getPageHelper();
			if (null != pageHelper ){
				if(pageHelper.isDialogShowing()){
					// The mode is cleared before the open dialog is dismissed.
					FeedbackController.setCurrentMode((FeedbackMode) null);
					pageHelper.dismissDialog();
				}
			}
			this.switchTab(tabIndex, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// 菜单键被消费
			case KeyEvent.KEYCODE_MENU :
				break;
			default :
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected boolean onBackKeyPressed() {
		// Back is always reported as handled, whatever goBack does.
		this.goBack();
		return true;
	}
	
	protected abstract int getDefaultTabIndex();

	public void switchTab(int tabIndex, Intent intent) {
		// Out-of-range indexes and the tab already shown are ignored, so selecting the current tab
		// again does not re-dispatch the intent.
		if (!(tabIndex < 0 || tabIndex >= onLoadStart()) && tabIndex != currentTabIndex) {
			if (currentTabIndex != -1) {
				// clear the backStack when switch tab
				while (backStack.size() > 0) {
					ListLoadMoreView v = (ListLoadMoreView) backStack
							.remove(backStack.size() - 1);
					if (v != null) {
						contentContainer.removeView(v);
						v.onReset();
					}
				}
				tabs[currentTabIndex].dispatchHide();
			}
			this.currentTabIndex = tabIndex;
			this.tabBar.selectTab(tabIndex, false);

			this.onNaviBarReady(naviBar, tabBar, tabIndex);
			// The path is switched to the new tab before it receives the intent and is shown.
			NavigationPath.alter(tabs[currentTabIndex].getPathId());
			tabs[currentTabIndex].dispatchIntent(intent);
			tabs[currentTabIndex].dispatchShow();
		}
	}


	public void onNaviBarReady(ScrollView naviBar, TabBar2 tabBar, int tabIndex) {
	}

	public void openAppDetail(AppInfo mkApps) {
		boolean externalAccess = false;
		openAppDetailExternal(mkApps, externalAccess);
	}

	public void openAppDetailExternal(AppInfo mkApps, boolean externalAccess) {
		Intent appDetailIntent = new Intent((TabActivity) this,
				AppDetailActivity.class);
		appDetailIntent.putExtra("EXTRA_DATA", mkApps);
		appDetailIntent.putExtra("EXTERNAL_ACCESS",
				externalAccess);
		this.startActivity(appDetailIntent);
	}

	/**
	 * Returns true when a page was removed, false when the stack was already empty so the caller
	 * can handle back another way.
	 */
	protected boolean popBackStack() {
		int backStackLen = backStack.size();

		if (backStackLen > 0) {
			ListLoadMoreView v = (ListLoadMoreView) backStack
					.remove(backStackLen - 1);
			if (v != null) {
				contentContainer.removeView(v);
				v.onReset();
			}

			// If pages remain the new top is shown; otherwise the current tab's content is shown
			// again.
			if (backStack.size() > 0) {
				if (backStack.size()>0){
					ListLoadMoreView view = (ListLoadMoreView) backStack.get(backStack
							.size() - 1);
					view.show();
				}
			} else if (currentTabIndex != -1) {
				tabs[currentTabIndex].dispatchShow();
			}
			return true;
		}
		return false;
	}

	/**
	 * Acts on the launch intent's data URI: host "details" opens the app detail for the package in
	 * query parameter id, host "search" reads query parameter q, and any other host does nothing.
	 */
	public void showAboutDialog(){
		Intent intent = this.getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				Logger.e(uri.toString());
				String host = uri.getHost();
				if ("details".equals(host)) {
					String pkg = uri.getQueryParameter("id");
					Logger.e("uri pkg:" + pkg);
					AppInfo app = new AppInfo();
					app.setPackageName(pkg);
					this.openAppDetailExternal(app, true);
				} else if ("search".equals(host)) {
					String keyword = uri.getQueryParameter("q");
					Logger.e("uri keyWord:" + keyword);
					// A "pname:" prefix opens a detail page directly, e.g. q "pname:foo" becomes
					// package "foo"; otherwise a non-empty keyword is put in the search box and
					// searched.
					if (keyword != null && keyword.startsWith("pname:")) {
						keyword = keyword.replace("pname:", "");
						AppInfo app = new AppInfo();
						app.setPackageName(keyword);
						this.openAppDetailExternal(app, true);
					} else if (this.getActionBarView() != null
							&& !TextUtils.isEmpty(keyword)) {
						this.getActionBarView().setSearchText(keyword);
						Logger.e("--------------------- ? 搜索 ");
						startSearch(keyword);
					}
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View bug, ContextMenu.ContextMenuInfo mi) {
		// Without a handler the default context menu behaviour applies; the same check routes item
		// selection below.
		if(contextMenuHandler==null){
			super.onCreateContextMenu(menu, bug, mi);
		}else{
			contextMenuHandler.onCreateContextMenu(menu, bug, mi);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		return contextMenuHandler==null? super.onContextItemSelected(menuitem) : contextMenuHandler.onContextItemSelected(menuitem);
	}


}
