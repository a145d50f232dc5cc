/*
 * Layout that clears the listener held by the shared ListenerHolder whenever a touch lands inside
 * the activity's tab bar. It then decides interception exactly as a plain RelativeLayout would.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import anzhi.pad.ui.TabActivity;

public class TouchInterceptLayout extends RelativeLayout {
    final TabActivity activity;
    public TouchInterceptLayout(TabActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (activity.tabBar != null) {
            if (ViewUtils.isTouchInside(activity.tabBar, ev)) {
                ListenerHolder.getInstance().clearListener();
            }
        }
        // Clearing the listener never consumes the event; the decision to intercept is left to the
        // parent class.
        return super.onInterceptTouchEvent(ev);
    }
}
