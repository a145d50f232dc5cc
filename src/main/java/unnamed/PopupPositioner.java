/*
 * Hosts a MarketGridView that fills this frame and lays popup menus over it as extra children.
 * show turns the anchor's window position into a position inside this frame, measures the popup,
 * then places it below or above the anchor. It also removes any other popup first and tells the
 * grid listener a selection started. dismiss removes a popup and reports the selection ended. The
 * field current holds the one popup on screen, and setActive(false) clears it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import anzhi.pad.ui.widget.MarketGridView;

/**
 * Frame around a MarketGridView that shows the item popups over the grid, next to the item that
 * opened them, and tells its grid listener when a popup is shown or dismissed. The grid hands it
 * out through initTouchSlop().
 */
public class PopupPositioner extends FrameLayout {

    public static final int POSITION_BELOW = 0;
    public static final int POSITION_ABOVE = 1;

    private final MarketGridView gridView;
    private GridViewListener gridListener;
    private PopupIconMenu current;

    public PopupPositioner(Context context) {
        super(context);
        gridView = new MarketGridView(context, null);
        gridView.setItemClickListener(this);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MarketGridView getGridView() {
        return gridView;
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setColumns(int columns) {
        gridView.setNumColumns(columns);
    }

    public void setGridListener(GridViewListener listener) {
        this.gridListener = listener;
    }

    /**
     * Places popup at margin from the anchor's left edge, below or above it. Returns false, showing
     * nothing, when it does not fit below.
     */
    public boolean show(PopupIconMenu popup, View anchor, int position, int margin, int offset,
            boolean animate) {
        int[] frame = new int[2];
        int[] at = new int[2];
        getLocationInWindow(frame);
        anchor.getLocationInWindow(at);
        // Both points are in window coordinates, so their difference is the anchor's offset inside
        // this frame; e.g. frame at (100, 50), anchor at (300, 200), margin 10 gives left 210, top
        // 150.
        int left = at[0] - frame[0] + margin;
        int top = at[1] - frame[1];
        // Measured no larger than this frame, so the fit test below uses the popup's real height.
        popup.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int height = popup.getMeasuredHeight();
        if (position == POSITION_BELOW) {
            top += anchor.getHeight() + offset;
            // Fails before anything changes, so current and the listener are untouched; e.g. top
            // 150 + anchor height 40 + offset 5 = 195, plus height 100 is 295, beyond a frame 280
            // high.
            if (top + height > getHeight()) {
                return false;
            }
        } else {
            // Clamped to the frame's top, so a popup taller than the space above overlaps the
            // anchor instead of leaving the frame.
            top = Math.max(0, top - height - offset);
        }
        // Keeps a single popup shown; re-showing the same popup skips this and just moves it.
        if (current != null && current != popup) {
            dismiss(current, false);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the popup's right edge inside the frame, and never negative when the popup is
        // wider than the frame.
        params.leftMargin = Math.max(0, Math.min(left, getWidth() - popup.getMeasuredWidth()));
        params.topMargin = top;
        // A view that already has a parent cannot be added to another, so it is detached first.
        if (popup.getParent() != this) {
            if (popup.getParent() != null) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            addView(popup, params);
        } else {
            popup.setLayoutParams(params);
        }
        popup.setBackgroundBelow(position == POSITION_BELOW);
        popup.setAdapter(this);
        if (animate) {
            popup.startAnimation(PopupListLayout.createShowAnimation(getContext()));
        }
        current = popup;
        if (gridListener != null) {
            gridListener.onItemSelectionStart(popup);
        }
        return true;
    }

    public void dismiss(PopupIconMenu popup, boolean animate) {
        // Popups not attached here are ignored, so a second dismiss does not notify the listener
        // again.
        if (popup == null || popup.getParent() != this) {
            return;
        }
        if (animate) {
            popup.startAnimation(PopupListLayout.createHideAnimation(getContext()));
        }
        removeView(popup);
        if (current == popup) {
            current = null;
        }
        if (gridListener != null) {
            gridListener.onItemSelectionEnd(popup, false);
        }
    }

    public void dismissPopup(PopupIconMenu popup, boolean animate) {
        dismiss(popup, animate);
    }

    /**
     * Another grid took over the popups: the one shown here goes.
     */
    public void setActive(boolean active) {
        if (!active && current != null) {
            dismiss(current, false);
        }
    }
}
