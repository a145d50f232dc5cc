package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The download button of the app detail page drawn as a bar: the background, then the part
 * already available (the delta progress, in the complete drawable, shown when enabled), then the
 * downloaded part in the progress drawable. The download part eases to its new value and reports
 * every drawn value to the progress listener. Min and max progress are the bar's left and right
 * insets in pixels.
 */
public class ProgressButton extends View {

	private static final long ANIMATION_TIME = 300;

	private Drawable progressDrawable;
	private Drawable completeDrawable;
	private SizeChangeListener progressListener;
	private int minProgress;
	private int maxProgress;
	private float progress;
	private float shownProgress;
	private float startProgress;
	private long startTime;
	private float deltaProgress;
	private boolean deltaVisible;

	public ProgressButton(Context context) {
		super(context);
	}

	public void setFocusableState(boolean focusable) {
		setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}

	public void setProgressListener(SizeChangeListener listener) {
		this.progressListener = listener;
	}

	public void setMinProgress(int inset) {
		this.minProgress = inset;
		invalidate();
	}

	public void setMaxProgress(int inset) {
		this.maxProgress = inset;
		invalidate();
	}

	public void setBackgroundRes(int resId) {
		setBackgroundDrawable(getResources().getDrawable(resId));
	}

	public void setProgressDrawable(int resId) {
		progressDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setCompleteDrawable(int resId) {
		completeDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setProgress(float progress) {
		this.deltaProgress = progress;
		invalidate();
	}

	public void setProgressVisible(boolean visible) {
		this.deltaVisible = visible;
		invalidate();
	}

	/**
	 * Moves the download part to progress (0 to 1), gradually when animate is set.
	 */
	public void setProgressWithFlag(float progress, boolean animate) {
		this.progress = progress;
		this.startProgress = animate ? shownProgress : progress;
		this.startTime = System.currentTimeMillis();
		postInvalidate();
	}

	private void drawPart(Canvas canvas, Drawable drawable, float part) {
		if (drawable == null || part <= 0) {
			return;
		}
		int width = getWidth() - minProgress - maxProgress;
		drawable.setBounds(minProgress, 0, minProgress + (int) (width * Math.min(part, 1f)), getHeight());
		drawable.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (deltaVisible) {
			drawPart(canvas, completeDrawable, deltaProgress);
		}
		float time = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ANIMATION_TIME);
		shownProgress = startProgress + (progress - startProgress) * Math.max(0f, time);
		drawPart(canvas, progressDrawable, shownProgress);
		if (progressListener != null) {
			progressListener.onProgressChanged(shownProgress, progress);
		}
		if (shownProgress != progress) {
			invalidate();
		}
	}
}
