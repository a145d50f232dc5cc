/*
 * Draws either a circular progress ring or a spinning arc, depending on mode. In mode 0,
 * setProgress and setDualProgress record a value and a start time. Each onDraw then moves the
 * drawn value from where it last was toward that value over up to one second, invalidates itself
 * until done, and reports the drawn total to the progress listener. Modes 1, 3 and 4 draw a short
 * arc in the idle, loading or alt color that moves two degrees per frame; any other mode draws
 * nothing. onMeasure sizes the square oval that both kinds of drawing share, and refreshView picks
 * invalidate or postInvalidate by the calling thread.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import anzhi.pad.R;

public class ArcProgressView extends View {
    private Paint secondaryPaint;
    private Paint progressPaint;
    private Paint trackPaint;
    /**
     * Value the current animation starts from; setProgress copies the last drawn animatedProgress
     * here.
     */
    private float targetProgress;
    private ProgressListener2 progressListener;
    /**
     * Primary segment as last drawn, as a fraction of the full circle, so 0.25 sweeps 90 degrees.
     */
    private float animatedProgress;
    private float secondaryProgress;
    private float progress;
    private float sweepAngle;
    private long animDuration;
    private long animStartTime;
    /**
     * Side length in pixels of the square the arcs are drawn in, centered in the view.
     */
    private int inset;
    private int progressColor;
    private int secondaryColor;
    private RectF oval;
    private boolean useCenter = false;
    private Drawable centerDrawable;
    /**
     * -1 draws nothing until setMode picks 0, 1, 3 or 4.
     */
    private int mode = -1;
    /**
     * Start angle of the spinning arc in modes 1, 3 and 4; drawProgress moves it forward each
     * frame.
     */
    float arcSpread = 0.0f;
    float arcLength = 30.0f;
    /**
     * Thread that built the view; refreshView compares the calling thread against it.
     */
    private int ownerThreadId = android.os.Process.myTid();
    private int idleColor;
    private int altColor;
    private int loadingColor;
    private float startAngle;
    
    public ArcProgressView(ActivityContext host) {
        super(host);
        // All three paints share one stroke width from the host's dimension resource, so the
        // track, primary and secondary rings line up.
        int strokeWidth = host.getDimensionOffset(R.dimen.list_item_op_arc_stroke_width);
        this.trackPaint = new Paint();
        this.trackPaint.setColor(-7829368);
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.secondaryPaint = new Paint();
        this.secondaryPaint.setAntiAlias(true);
        this.secondaryPaint.setStyle(Paint.Style.STROKE);
        this.secondaryPaint.setStrokeWidth(strokeWidth);
        this.useCenter = false;
        // -90 puts the start of the ring at 12 o'clock, since Canvas angles start at 3 o'clock and
        // run clockwise.
        this.startAngle = -90;
        this.oval = new RectF();
    }
    
    public void setProgressListener(ProgressListener2 listener) {
        this.progressListener = listener;
    }
    
    public void setInset(int inset) {
        this.inset = inset;
    }
    
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        this.progressPaint.setColor(this.progressColor);
    }
    
    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        this.secondaryPaint.setColor(this.secondaryColor);
    }
    
    public void setIdleColor(int idleColor) {
        this.idleColor = idleColor;
    }
    
    public void setLoadingColor(int loadingColor) {
        this.loadingColor = loadingColor;
    }
    
    public void setAltColor(int altColor) {
        this.altColor = altColor;
    }
    
    /**
     * Only mode 1 triggers a redraw here; a switch to another mode shows up on the next
     * invalidation, such as the one setProgress requests.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 1)
            this.refreshView();
    }
    
    /**
     * Starts a new animation from whatever segment was last drawn. A progress of exactly 0 also
     * resets the drawn value, so the ring restarts from empty instead of shrinking back. Without
     * animation the duration is 0, so the first frame drawn after time has moved past the start
     * lands on the final value.
     */
    public void setProgress(float progress, boolean animate) {
        this.progress = progress;
        if (this.progress == 0.0f)
            this.animatedProgress = 0;
        this.targetProgress = this.animatedProgress;
        this.animStartTime = System.currentTimeMillis();
        if (animate)
            this.animDuration = 1000L;
        else
            this.animDuration = 0L;
        this.refreshView();
    }
    
    /**
     * When progress is 0, the secondary value is passed on as progress; drawProgress subtracts
     * secondaryProgress, so the primary segment then animates toward zero width. Example: (0.4, 0,
     * true) leaves a 144-degree secondary arc and no primary arc.
     */
    public void setDualProgress(float secondaryProgress, float progress, boolean animate) {
        this.secondaryProgress = secondaryProgress;
        this.setProgress(progress != 0.0f ? progress : secondaryProgress, animate);
    }
    
    /**
     * EXACTLY takes the offered size; otherwise the size is the center drawable's intrinsic size,
     * or 0 without one, capped by the offered size under AT_MOST.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int dvw = modeWidth == MeasureSpec.EXACTLY ? availableWidth : this.centerDrawable == null ? 0 : this.centerDrawable.getIntrinsicWidth();
        if (modeWidth == MeasureSpec.AT_MOST)
            dvw = Math.min(dvw, availableWidth);
        int dvh = modeHeight == MeasureSpec.EXACTLY ? availableHeight : this.centerDrawable == null ? 0 : this.centerDrawable.getIntrinsicHeight();
        if (modeHeight == MeasureSpec.AT_MOST)
            dvh = Math.min(dvh, availableHeight);
        if (this.centerDrawable != null)
            this.centerDrawable.setBounds(0, 0, this.centerDrawable.getIntrinsicWidth(), this.centerDrawable.getIntrinsicHeight());
        // The oval is an inset-by-inset square centered in the measured box; a 100x100 view with
        // inset 60 gives left and top 20, right and bottom 80.
        this.oval.left = (dvw - this.inset) * 0.5f;
        this.oval.top = (dvh - this.inset) * 0.5f;
        this.oval.right = 0.5f * (dvw + this.inset);
        this.oval.bottom = 0.5f * (dvh + this.inset);
        this.setMeasuredDimension(dvw, dvh);
    }
    
    /**
     * The center drawable is drawn after the arcs, so it sits on top of them.
     */
    protected void onDraw(Canvas canvas) {
        this.drawProgress(canvas);
        if (this.centerDrawable != null)
            this.centerDrawable.draw(canvas);
    }
    
    protected void drawProgress(Canvas canvas) {
        if (this.mode == 0) {
            long currentTime = System.currentTimeMillis();
            // timeProgress is the fraction of animDuration that has passed, clamped to 0..1; a
            // clock that went backwards gives 0, and a progress of exactly 100 jumps straight to
            // 1.
            float timeProgress = 0.0f;
            if (this.progress == 100.0f)
                timeProgress = 1.0f;
            else if (currentTime - this.animStartTime < 0L)
                timeProgress = 0;
            else if (currentTime - this.animStartTime > this.animDuration)
                timeProgress = 1.0f;
            else
                timeProgress = (float) (currentTime - this.animStartTime) / this.animDuration;
            // The secondary arc always starts at startAngle and is drawn only when nonzero.
            if (this.secondaryProgress != 0.0f) {
                this.sweepAngle = this.secondaryProgress * 360.0f;
                canvas.drawArc(this.oval, this.startAngle, this.sweepAngle, this.useCenter, this.secondaryPaint);
            }
            this.progressPaint.setColor(this.progressColor);
            // Moves the primary segment from targetProgress toward progress minus
            // secondaryProgress. Example: target 0, progress 0.75, secondary 0.25, halfway through
            // gives 0 + (0.5 - 0) * 0.5 = 0.25, a 90-degree sweep.
            this.animatedProgress = this.targetProgress + (this.progress - this.secondaryProgress - this.targetProgress) * timeProgress;
            this.sweepAngle = this.animatedProgress * 360.0f;
            // The primary arc starts where the secondary arc ends, so the two form one continuous
            // ring.
            canvas.drawArc(this.oval, this.startAngle + this.secondaryProgress * 360.0f, this.sweepAngle, this.useCenter, this.progressPaint);
            // Keeps requesting frames until the animation reaches its end.
            if (timeProgress != 1.0f && this.mode == 0)
                this.invalidate();
            // The listener receives the combined drawn value, and only while it is above zero.
            if (this.animatedProgress + this.secondaryProgress > 0.0f)
                notifyProgressListener(this.animatedProgress + this.secondaryProgress);
        } else {
            // Spinning arc for the non-progress modes.
            int color;
            // Modes without a case here return before drawing or invalidating, which also ends the
            // frame loop.
            switch (this.mode) {
                case 1:
                    color = this.idleColor;
                    break;
                
                case 3:
                    color = this.loadingColor;
                    break;
                
                case 4:
                    color = this.altColor;
                    break;
                
                default:
                    return;
            }
            this.progressPaint.setColor(color);
            canvas.drawArc(this.oval, this.arcSpread, this.arcLength, this.useCenter, this.progressPaint);
            // Two degrees per frame, wrapping back to 0 once past 360.
            this.arcSpread += 2.0f;
            if (this.arcSpread > 360.0f)
                this.arcSpread = 0.0f;
            // Unconditional, so the arc keeps spinning for as long as the mode stays 1, 3 or 4.
            this.invalidate();
        }
    }
    
    private void notifyProgressListener(float progress) {
        if (this.progressListener != null)
            this.progressListener.onProgressChanged(progress);
    }
    
    /**
     * postInvalidate queues the redraw for the UI thread when called from another thread;
     * invalidate is used on the thread that built the view.
     */
    private void refreshView() {
        if (this.ownerThreadId != android.os.Process.myTid())
            this.postInvalidate();
        else
            this.invalidate();
    }
}
