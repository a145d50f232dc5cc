/*
 * A list view for search history with a transparent cache color, a custom divider, a selector
 * drawable from resources and fading scrollbars. The layout, key, touch and focus overrides wrap
 * the parent calls and log any Throwable instead of letting it propagate.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import anzhi.pad.R;

public class HistoryListView extends PinnedHeaderListView {
    private ActivityContext host;
    
    public HistoryListView(ActivityContext host) {
        super(host.getUiContext());
        this.host = host;
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setDivider(this.host.loadDrawable(R.drawable.search_history_divider));
        this.setDividerHeight(this.host.getDimensionPx(R.dimen.list_divider_height));
        this.init();
        this.setSelector(this.host.loadDrawable(R.drawable.nothing));
        // On API 9 and later, setOverscrollFooter is called through ReflectUtil with a null
        // drawable; the method is named as a string, not called directly.
        if (Build.VERSION.SDK_INT >= 9) {
            ReflectUtil.invokeMethod(Void.class, ListView.class, "setOverscrollFooter", new Class<?>[] { Drawable.class },
                    this, new Object[] { null });
        }
    }
    
    /**
     * Run from the constructor; turns on scrollbar fading through ReflectUtil on API 5 and later.
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= 5) {
            ReflectUtil.invokeMethod(Void.class, View.class, "setScrollbarFadingEnabled", new Class<?>[] {
                    Boolean.TYPE }, this, new Object[] { true });
        }
    }
    
    /**
     * A failing layout pass is logged and ends, leaving the children as they are.
     */
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
    
    /**
     * A failing dispatch is logged and returns false, which reports the event as not handled.
     */
    public boolean dispatchKeyEvent(KeyEvent evt) {
        try {
            return super.dispatchKeyEvent(evt);
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }
    
    public boolean dispatchTouchEvent(MotionEvent evt) {
        try {
            return super.dispatchTouchEvent(evt);
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }
    
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
