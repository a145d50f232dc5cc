/*
 * Root layout of the detail page; it limits its measured height to feedback_list_height and keeps
 * the parent's measure mode.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import anzhi.pad.R;

class MeasuredRelativeLayout extends RelativeLayout {

	final FeedbackDetailPage owner;

	MeasuredRelativeLayout(FeedbackDetailPage _owner, Context ctx) {
		super(ctx);
		owner = _owner;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = owner.owner.activity.getDimensionPixelSize(R.dimen.feedback_list_height);
		// With a maximum of 500 px, an offered 800 px is measured as 500, while an offered 300
		// stays 300.
		heightSize = heightSize <= maxHeight ? heightSize : maxHeight;
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
