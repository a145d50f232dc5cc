package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * Frame layout that measures normally until it is first drawn.
 */
class MeasureOnceFrameLayout extends FrameLayout {
    final DetailGridSection section;
    // Measuring stops after the first draw, so the first measured size is kept.
    boolean needsMeasure = true;
    MeasureOnceFrameLayout(DetailGridSection section, Context context){
        super(context);
        this.section = section;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                              int heightMeasureSpec) {
        // Once needsMeasure is false, the base measuring is not called again and the size stays.
        if(needsMeasure)
            super.onMeasure(widthMeasureSpec,
                    heightMeasureSpec);
        else
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        needsMeasure = false;
    }
}
