/*
 * Draws starCount copies of one drawable in a centered row inside the padding, marking the star at
 * selectedStar with the selected state. starMode picks whether each star keeps the drawable's
 * width or the row is stretched across the view; onMeasure and onDraw follow the same width rules.
 * Setters change fields and redraw, with a relayout when the count changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class StarRatingView extends View {
	private Drawable starDrawable;
	// 0: stars keep the drawable's width, 1: stars share the view's width
	private int starMode;
	private int starSpacing;
	private int selectedStar;
	private int starCount;
	private long uiThreadId;

	public StarRatingView(Context context) {
		super(context);
	}
	
	public void setStarCount(int starCount) {
        // Negative counts become 0. A change needs a relayout because the measured width depends
        // on the count.
        if (starCount <= 0) {
            starCount = 0;
        }
        if (starCount != this.starCount) {
            this.starCount = starCount;
            requestLayout();
            invalidateOnThread();
        }
    }

    public void setSelectedStar(int selectedStar) {
        // No range check; a value outside 0..starCount-1 leaves every star unselected.
        if (selectedStar != this.selectedStar) {
            this.selectedStar = selectedStar;
            invalidateOnThread();
        }
    }

    private void invalidateOnThread() {
        // Calls invalidate on the thread whose id matches uiThreadId and postInvalidate from any
        // other.
        if (Thread.currentThread().getId() == uiThreadId) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            if (starMode == 0) {
                int starWidth = (starDrawable == null) ? 0 : starDrawable.getIntrinsicWidth();
                // E.g. star width 20, 5 stars, spacing 4: 100 + 16 plus padding, capped by an
                // AT_MOST limit.
                width = (starWidth * starCount) + (starSpacing * (starCount - 1)) + getPaddingLeft() + getPaddingRight();
                if (modeWidth == MeasureSpec.AT_MOST) {
                    width = Math.min(width, sizeWidth);
                }
            } else if (starMode == 1) {
                // Mode 1 takes the offered width, since onDraw divides it among the stars.
                width = sizeWidth;
            } else {
                width = 0;
            }
        }

        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            int starHeight = (starDrawable == null) ? 0 : starDrawable.getIntrinsicHeight();
            // Height is one star plus vertical padding, capped by an AT_MOST limit.
            height = starHeight + getPaddingTop() + getPaddingBottom();
            if (modeHeight == MeasureSpec.AT_MOST) {
                height = Math.min(height, sizeHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (starDrawable == null || starCount == 0) {
            return;
        }
        int starWidth;
        if (starMode == 0) {
            starWidth = starDrawable.getIntrinsicWidth();
        } else if (starMode == 1) {
            // Example: content width 152, spacing 4, 5 stars gives (152 - 16) / 5 = 27 per star.
            starWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (starSpacing * (starCount - 1))) / starCount;
        } else {
            starWidth = 0;
        }
        int starHeight = starDrawable.getIntrinsicHeight();
        // Left inset that centers the row; in mode 1 only the integer division remainder is left,
        // e.g. (152 - 135 - 16) / 2 = 0.
        int x = (getWidth() - getPaddingLeft() - getPaddingRight() - (starCount * starWidth) - (starSpacing * (starCount - 1))) / 2;
        int y = (getHeight() - getPaddingTop() - getPaddingBottom() - starHeight) / 2;
        int left = x + getPaddingLeft();
        int top = y + getPaddingTop();
        int contentRight = getWidth() - getPaddingRight();
        int contentBottom = getHeight() - getPaddingBottom();
        Drawable topD;
        for (int i = 0; i < starCount; i++) {
            // Bounds are clipped to the content area, so a view smaller than the row cuts stars
            // off rather than drawing into the padding.
            starDrawable.setBounds(left, top, Math.min(left + starWidth, contentRight), Math.min(top + starHeight, contentBottom));
            topD=starDrawable;
            // The one drawable is reused for every star, so its state is set before each draw.
            if (i == selectedStar) {
            	topD.setState(new int[]{android.R.attr.state_selected});
            }
            else{
            	starDrawable.setState(null);
            }
            starDrawable.draw(canvas);
            left += starSpacing + starWidth;
        }
    }
}
