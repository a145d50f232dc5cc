/*
 * Watches a touch stream and hands a gesture to the target view once it turns horizontal. Each
 * event is translated into the target's coordinates by ViewUtils.translateEvent. A down is only
 * remembered; the first move whose horizontal travel from it exceeds the vertical starts
 * interception, and from then on every event goes to the target until up or cancel. The return
 * value tells the caller whether the target took the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 将触摸事件转发给目标View，水平方向滑动时由目标处理
 */
public class TouchForwarder {

    private View target;
    private boolean intercepting;
    private MotionEvent lastDownEvent = null;

    public void setTarget(View target) {
        this.target = target;
    }

    /**
     * A null translated event is ignored. When translateEvent leaves the flag false, the stored
     * down is dropped and an active interception is ended by sending the target a cancel.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (target != null) {
            AtomicBoolean outInWindow = new AtomicBoolean(false);
            MotionEvent targetEvent = ViewUtils.translateEvent(target, event, outInWindow);
            if (targetEvent != null) {
                if (outInWindow.get()) {
                    if (intercepting) {
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            intercepting = false;
                            lastDownEvent = null;
                        }
                        target.onTouchEvent(targetEvent);
                        handled = true;
                    } else {
                        // Example: a down at (10, 10) and a move to (12, 40) travel 2 across and
                        // 30 down, so nothing is forwarded and the down is kept; a later move to
                        // (40, 15) travels 30 across and 5 down and starts interception. The down
                        // itself is never forwarded.
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastDownEvent = targetEvent;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // An up or cancel after a remembered down is forwarded even without
                            // interception, so the target sees the release.
                            if (lastDownEvent != null) {
                                lastDownEvent = null;
                                target.onTouchEvent(targetEvent);
                                intercepting = false;
                                handled = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (lastDownEvent != null) {
                                if (Math.abs(targetEvent.getX() - lastDownEvent.getX()) > Math
                                        .abs(targetEvent.getY() - lastDownEvent.getY())) {
                                    intercepting = true;
                                    target.onTouchEvent(targetEvent);
                                    handled = true;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    lastDownEvent = null;
                    if (intercepting) {
                        targetEvent.setAction(MotionEvent.ACTION_CANCEL);
                        target.onTouchEvent(targetEvent);
                        intercepting = false;
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

}
