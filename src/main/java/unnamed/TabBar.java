package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A horizontal TabBar2 whose tabs come from an adapter. Selecting a tab turns the pager to the
 * same page and tells the tab listener whether it changed or was selected again.
 */
public class TabBar extends TabBar2 implements TabSelectionListener {

	private TabBarListener tabListener;
	private TabPager pager;
	private int selectedTab = -1;
	private int expandX;
	private int expandBottom;

	public TabBar(Context context) {
		super(context, LinearLayout.HORIZONTAL);
		setSelectionListener(this);
	}

	public void setTabAdapter(BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab((TabItem) adapter.getView(i, null, this));
		}
	}

	public void setTabListener(TabBarListener listener) {
		this.tabListener = listener;
	}

	public void setPager(TabPager pager) {
		this.pager = pager;
	}

	public void setItemWidth(int width) {
		setTabSize(width);
	}

	/**
	 * Widens the touch area of the bar by x on both sides and by bottom below it.
	 */
	public void setTouchExpansion(int x, int bottom) {
		this.expandX = x;
		this.expandBottom = bottom;
		requestLayout();
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	/**
	 * The next selectTab reports a change even for the tab already selected.
	 */
	public void prepareSelection() {
		selectedTab = -1;
	}

	@Override
	public boolean canSelectTab(int i) {
		return true;
	}

	@Override
	public void onTabSelected(int i) {
		if (i == selectedTab) {
			if (tabListener != null) {
				tabListener.onTabReselected(i);
			}
			return;
		}
		selectedTab = i;
		if (pager != null) {
			pager.setCurrentPage(i);
		}
		if (tabListener != null) {
			tabListener.onTabChanged(i, pager != null && (pager.isScrolling() || pager.isSettling()));
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if ((expandX != 0 || expandBottom != 0) && getParent() instanceof View) {
			Rect area = new Rect(l - expandX, t, r + expandX, b + expandBottom);
			((View) getParent()).setTouchDelegate(new TouchDelegate(area, this));
		}
	}
}
