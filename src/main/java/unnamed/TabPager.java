/*
 * Stacks its pages as FrameLayout children and shows one of them by setting every other child to
 * GONE. Pages are added lazily: setCurrentPage calls populate first, and populate asks the adapter
 * only for indexes past the children already added, so a child's index is its page index. For
 * touches, the pager records the X of the down event. A move beyond the touch slop marks a drag,
 * and lifting the finger steps one page toward the swipe. State changes and newly selected pages
 * are reported to the page listener.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows one page at a time. Pages come from the page adapter (populate) or addPageView; when
 * scrolling is enabled a horizontal swipe turns to the next or previous page.
 */
public class TabPager extends FrameLayout {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private BaseAdapter adapter;
	private PageChangeListener pageListener;
	private boolean scrollable = true;
	/**
	 * Always one of the three SCROLL_STATE constants; only setState changes it.
	 */
	private int state = SCROLL_STATE_IDLE;
	private int currentPage = 0;
	private float downX;
	private final int touchSlop;

	public TabPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setPageListener(PageChangeListener listener) {
		this.pageListener = listener;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean isScrolling() {
		return state == SCROLL_STATE_DRAGGING;
	}

	public boolean isSettling() {
		return state == SCROLL_STATE_SETTLING;
	}

	public void addPageView(View page) {
		// Uses the child count before adding as the new page's index. With currentPage 0, the
		// first page added is VISIBLE and all later pages are GONE.
		page.setVisibility(getChildCount() == currentPage ? View.VISIBLE : View.GONE);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds the adapter's pages that are not shown yet.
	 */
	public void populate() {
		if (adapter == null) {
			return;
		}
		// Starts at the current child count so pages already shown are not fetched again. A view
		// that already has a parent is skipped, because a view cannot be added to two parents.
		for (int i = getChildCount(); i < adapter.getCount(); i++) {
			View page = adapter.getView(i, null, this);
			if (page.getParent() == null) {
				addPageView(page);
			}
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		populate();
		// Out-of-range pages are ignored and the listener is not told. For example, swiping right
		// on page 0 asks for page -1 and nothing happens.
		if (page < 0 || page >= getChildCount()) {
			return;
		}
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.GONE);
		}
		if (pageListener != null) {
			pageListener.onPageSelected(page);
		}
	}

	private void setState(int newState) {
		// Only real transitions reach the listener, so a run of MOVE events past the slop reports
		// DRAGGING once.
		if (state != newState) {
			state = newState;
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(newState);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, every touch passes through to the page.
		if (!scrollable) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			// Returning true takes the rest of the gesture from the child and sends it to
			// onTouchEvent.
			setState(SCROLL_STATE_DRAGGING);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			setState(SCROLL_STATE_DRAGGING);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only an UP that ends a drag turns the page: finishing left of the down X goes to the
			// next page, finishing right goes to the previous one. setCurrentPage runs while the
			// state is SETTLING, so code called from it, such as a tab bar checking isSettling,
			// sees the settle.
			if (state == SCROLL_STATE_DRAGGING && action == MotionEvent.ACTION_UP) {
				setState(SCROLL_STATE_SETTLING);
				setCurrentPage(currentPage + (ev.getX() < downX ? 1 : -1));
			}
			// A CANCEL, or an UP with no drag, simply returns the pager to idle.
			setState(SCROLL_STATE_IDLE);
		}
		// Consuming the DOWN event keeps the later MOVE and UP events of the gesture coming here.
		return true;
	}
}
