package unnamed;

import android.view.MotionEvent;

/**
 * Sees each touch on a tab page before the page does; returning true consumes it.
 */
interface TouchInterceptor {
    boolean onTouchEvent(MotionEvent event);
}
