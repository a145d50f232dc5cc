/*
 * Grid view preset to two columns with no selector, a transparent cache hint, no vertical fading
 * edge, always-visible scrollbars overlaid outside the padding, and padding from
 * grd_content_padding. The static inflate method builds it from a layout resource and applies that
 * dimension again as padding and both spacings. It also holds a PopupPositioner set through
 * setItemClickListener and read back through initTouchSlop, which none of the shown methods use
 * themselves.
 */
package anzhi.pad.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import anzhi.pad.R;

import unnamed.ActivityContext;
import unnamed.PopupPositioner;
import unnamed.PinnedHeaderGridView;
import unnamed.Logger;

/**
 * Grid view that logs and swallows exceptions thrown while laying out
 * children, dispatching events and changing focus.
 */
public class MarketGridView extends PinnedHeaderGridView {

	private PopupPositioner itemClickListener;

	/**
	 * Returns the listener stored by setItemClickListener, or null if none was set.
	 */
	public PopupPositioner initTouchSlop() {
		return itemClickListener;
	}

	public MarketGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setCacheColorHint(Color.TRANSPARENT);
		this.setSelector(context.getResources().getDrawable(
				R.drawable.nothing));
		this.setVerticalFadingEdgeEnabled(false);
		this.setFocusable(true);
		// Focusable for key navigation but not taking focus on touch.
		this.setFocusableInTouchMode(false);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(false);
		this.setNumColumns(2);
		
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.grd_content_padding);
		this.setPadding(padding, padding, padding, padding);

	}
	
	public static MarketGridView inflate(ActivityContext context) {
		// The cast throws ClassCastException unless the layout's root is this class.
		MarketGridView marketGridView = (MarketGridView) context.inflateLayout(R.layout.base_market_gridview);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.grd_content_padding);
		marketGridView.setPadding(padding, padding, padding, padding);
		marketGridView.setVerticalSpacing(padding);
		marketGridView.setHorizontalSpacing(padding);
		return marketGridView;
	}
	
	public void setItemClickListener(PopupPositioner listener) {
		itemClickListener = listener;
	}

	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Throwable t) {
			Logger.logThrowable(t);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			return super.dispatchKeyEvent(event);
		} catch (Throwable t) {
			Logger.logThrowable(t);
			// False reports the key event as unhandled after a failure.
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Throwable t) {
			Logger.logThrowable(t);
			// False reports the touch event as unhandled after a failure.
			return false;
		}
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		try {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		} catch (Throwable t) {
			Logger.logThrowable(t);
		}
	}
}
