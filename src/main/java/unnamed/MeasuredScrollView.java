/*
 * Serves as DetailPage's root scroll container, created in its init. Each override reads the
 * clock, calls the ScrollView implementation and prints the label with the difference, so the
 * figure covers only that super call, e.g. onMeasure:4.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ScrollView;

/**
 * ScrollView that prints each measure, layout and draw duration, in milliseconds, to
 * System.out. Wall-clock time can jump if the clock changes.
 */
class MeasuredScrollView extends ScrollView {
    final DetailPage owner;

    MeasuredScrollView(DetailPage page, Context context) {
        super(context);
        this.owner = page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        super.onDraw(canvas);
        System.out.println("onDraw:" + (System.currentTimeMillis() - start));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long start = System.currentTimeMillis();
        super.onLayout(changed, left, top, right, bottom);
        System.out.println("onLayout:" + (System.currentTimeMillis() - start));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        System.out.println("onMeasure:" + (System.currentTimeMillis() - start));
    }
}
