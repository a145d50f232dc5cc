/*
 * Wraps the new-feedback form so that a touch outside the open type list closes that list.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class DismissOnTouchLayout extends FrameLayout {

	final FeedbackController owner;

	DismissOnTouchLayout(FeedbackController _owner, Context ctx) {
		super(ctx);
		owner = _owner;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int left = owner.typeList.getLeft();
		int right = owner.typeList.getRight();
		int top = owner.typeList.getTop();
		// The list's top and bottom are relative to its RelativeLayout parent, so the parent's top
		// is added before comparing with the touch; left and right are used unshifted.
		int parentTop = ((RelativeLayout)owner.typeList.getParent()).getTop();
		int bottom = owner.typeList.getBottom();
		float x = ev.getX();
		float y = ev.getY();
		if ((x > right || x <= left || y > bottom + parentTop || y <= top + parentTop) && owner.typeList.getVisibility() == View.VISIBLE) {
			owner.typeList.setVisibility(View.INVISIBLE);
			// Returning true consumes the touch, so the tap that closes the list does not also
			// reach the views beneath it.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
