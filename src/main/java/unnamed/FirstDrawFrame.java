/*
 * Wraps the same-author grid built by SameAuthorView. onDraw clears firstPass after its first run;
 * from then on onMeasure ignores the incoming specs and re-reports the last measured width and
 * height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

// Measures its children only until the first draw, then keeps its size.
class FirstDrawFrame extends FrameLayout {
    final SameAuthorView owner;
    boolean firstPass;

    FirstDrawFrame(SameAuthorView sameAuthorView, Context context) {
        super(context);
        this.owner = sameAuthorView;
        this.firstPass = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.firstPass = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.firstPass)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
}
