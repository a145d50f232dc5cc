package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hit tests and coordinate changes of touch events against views, in screen coordinates.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the event's screen point lies on the view; false for a null or hidden view. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null || event == null || !view.isShown()) {
            return false;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        float x = event.getRawX() - loc[0];
        float y = event.getRawY() - loc[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    public static boolean containsEvent(View view, MotionEvent event) {
        return isTouchInside(view, event);
    }

    /**
     * A copy of the event in the view's own coordinates, or null when the view is not in a
     * window; outInside is set to whether the point lies on the view.
     */
    public static MotionEvent translateEvent(View view, MotionEvent event, AtomicBoolean outInside) {
        if (view.getWindowToken() == null) {
            return null;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(event.getRawX() - loc[0], event.getRawY() - loc[1]);
        outInside.set(isTouchInside(view, event));
        return copy;
    }
}
