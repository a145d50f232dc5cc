/*
 * Shows one CategoryTabPage per category title in the launching intent, each given the id at the
 * same index and the category type, as tabs of a TabActivity. Tab count and titles come from the
 * title array, so the id array needs at least as many entries. Type 0 or 1 also pushes a
 * navigation path entry on create and removes it on destroy; other types push none.
 */
package anzhi.pad.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import unnamed.CategoryAdapter;
import unnamed.CategoryTabPage;
import unnamed.FinishCallback;
import unnamed.NavigationPath;
import unnamed.ScrollToPositionListener;
import unnamed.TabBar2;

public class AppPageListActivity extends TabActivity {
	private String[] pageTitles;
	private int[] pageIds;
	private int mode;
	private boolean needsScroll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lets onNaviBarReady scroll the tab bar once, for the first bar it receives.
		this.needsScroll = true;
		this.pageTitles = getIntent().getStringArrayExtra(CategoryAdapter.EXTRA_CATEGORY_NAMES);
		this.pageIds = getIntent().getIntArrayExtra(CategoryAdapter.EXTRA_CATEGORY_IDS);
		this.mode = getIntent().getIntExtra(CategoryAdapter.EXTRA_CATEGORY_TYPE, 0);
		if (this.mode == 0) {
			NavigationPath.append2(3211264);
		} else if (mode == 1) {
			NavigationPath.append2(4259840);
		}

		super.onCreate(savedInstanceState);
		getActionBarView().setBackVisible(true);
		getActionBarView().setCallback(new FinishCallback(this));
	}

	@Override
	protected int getDefaultTabIndex() {
		// -1 when the intent carries no position.
		return getIntent().getIntExtra(CategoryAdapter.EXTRA_CATEGORY_POSITION, -1);
	}

	@Override
	public int onLoadStart() {
		return this.pageTitles.length;
	}

	@Override
	protected void onLoadEnd() {
		for (int i = 0; i < this.pageTitles.length; i++) {
			this.tabBar.addTab(null, this.pageTitles[i]);
		}

	}

	@Override
	protected void onLoadComplete() {
		for (int i = 0; i < this.pageTitles.length; i++) {
			CategoryTabPage c = new CategoryTabPage(this, pageIds[i], this.mode);
			c.setVisibility(View.GONE);
			this.tabs[i] = c;
			// Each page starts hidden and fills the container, -1 being MATCH_PARENT for both
			// sides.
			this.contentContainer.addView(c, -1, -1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.mode == 0) {
			NavigationPath.removeBackward(3211264, true);
		} else if (this.mode == 1) {
			NavigationPath.removeBackward(4259840, true);
		}

		NavigationPath.removeToLastContainer();
		NavigationPath.markBackward();
	}

	@Override
	public void onNaviBarReady(ScrollView scrollView, TabBar2 scroller, int scrollOffset) {
		if (needsScroll && scroller != null) {
			// The scroll waits for the next pre-draw, after layout; clearing needsScroll stops
			// later calls from adding more listeners.
			scroller.getViewTreeObserver().addOnPreDrawListener(new ScrollToPositionListener(this, scroller, scrollOffset, scrollView));
			needsScroll = false;
		}
	}
}
