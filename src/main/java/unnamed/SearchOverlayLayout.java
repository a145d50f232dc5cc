/*
 * Sees every touch on the overlay before its children do, so it can close the search and menu
 * popups when the user touches outside them.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import anzhi.pad.ui.ActionBarActivity;

public class SearchOverlayLayout extends RelativeLayout {

	private final ActionBarActivity activity;

	public SearchOverlayLayout(ActionBarActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch on the action bar clears the listener held by ListenerHolder.
		if (ViewUtils.containsEvent(ActionBarActivity.getActionBar(activity), ev)) {
			ListenerHolder holder = ListenerHolder.getInstance();
			holder.clearListener();
		}
		// touch outside the search view and the search history list
		if (ActionBarActivity.getActionBar(activity) != null
				&& !activity.isTouchInside(
						ActionBarActivity.getActionBar(activity).getSearchBox(), ev)
				&& !activity.isTouchInside(
						ActionBarActivity.getSearchHistoryLayout(activity), ev)) {
			ActionBarActivity.refreshActionBarFor(activity);
		}
		// Returns the default decision only for touches inside the menu or its anchor; any other
		// touch hides the menu and clears the current menu item but returns false, so the touch
		// still reaches the child views.
		boolean r = false;
		if (activity.isTouchInside(ActionBarActivity.getMenuLayout(activity), ev)
				|| activity.isTouchInside(ActionBarActivity.getAnchorView(activity), ev)) {
			r = super.onInterceptTouchEvent(ev);
		} else {
			ActionBarActivity.getMenuLayout(activity).setVisibility(View.GONE);
			ActionBarActivity.setCurrentMenuItem(activity, null);
		}
		return r;
	}
}
