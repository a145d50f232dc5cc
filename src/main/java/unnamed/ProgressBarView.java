/*
 * Draws the bar behind the TextView's own text. setValueAnimated records a start value and start
 * time, and onDraw interpolates from them over ANIMATION_TIME, redrawing until the target is
 * reached. In indeterminate mode the block's place comes from the clock and every frame asks for
 * the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A horizontal download bar. The done part is drawn with the progress drawable while the bar is
 * active and with the secondary drawable while it is not (paused or waiting). Values run from 0
 * to getMaxValue(); setValueAnimated eases to the new value. An indeterminate bar slides a
 * quarter-width block.
 */
public class ProgressBarView extends TextView {

	private static final int MAX_VALUE = 100;
	private static final long ANIMATION_TIME = 300;

	private Drawable progressDrawable;
	private Drawable secondaryDrawable;
	private boolean active = true;
	private boolean indeterminate;
	private int leftPadding;
	private int rightPadding;
	private float value;
	private float startValue;
	private long startTime;

	public ProgressBarView(Context context) {
		super(context);
	}

	public int getMaxValue() {
		return MAX_VALUE;
	}

	public void setBackgroundRes(int resId) {
		setBackgroundDrawable(getResources().getDrawable(resId));
	}

	public void setProgressRes(int resId) {
		progressDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryRes(int resId) {
		secondaryDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		invalidate();
	}

	public void setLeftPadding(int padding) {
		leftPadding = padding;
		invalidate();
	}

	public void setRightPadding(int padding) {
		rightPadding = padding;
		invalidate();
	}

	public void setItemListener(DownloadItemView item) {
		setOnClickListener(item);
	}

	/**
	 * progress is a fraction of the whole.
	 */
	public void setProgress(float progress) {
		// The fraction becomes 0 to MAX_VALUE, truncated; e.g. 0.456 gives 45.
		setValueAnimated((int) (progress * MAX_VALUE), false);
	}

	public void setValueAnimated(int value, boolean animate) {
		// Animating starts from the value drawn right now, so a new target mid-animation carries
		// on from there instead of jumping.
		this.startValue = animate ? currentValue() : value;
		this.value = value;
		this.startTime = System.currentTimeMillis();
		invalidate();
	}

	private float currentValue() {
		// Share of the 300 ms elapsed, capped at 1 and floored at 0; e.g. after 150 ms, going from
		// 20 to 60 draws 40.
		float time = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ANIMATION_TIME);
		return startValue + (value - startValue) * Math.max(0f, time);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The secondary drawable is used only when inactive and set; otherwise the progress
		// drawable.
		Drawable part = active || secondaryDrawable == null ? progressDrawable : secondaryDrawable;
		int width = getWidth() - leftPadding - rightPadding;
		if (part != null && width > 0) {
			if (indeterminate) {
				int block = width / 4;
				// The block moves a pixel every 5 ms across width + block positions, shifted left
				// by one block so it slides in; e.g. width 400, block 100 gives left from -100 to
				// 399, clipped below.
				int left = (int) (System.currentTimeMillis() / 5 % (width + block)) - block;
				part.setBounds(leftPadding + Math.max(0, left), 0,
						leftPadding + Math.min(width, left + block), getHeight());
				part.draw(canvas);
				invalidate();
			} else {
				float shown = currentValue();
				part.setBounds(leftPadding, 0, leftPadding + (int) (width * shown / MAX_VALUE), getHeight());
				part.draw(canvas);
				if (shown != value) {
					invalidate();
				}
			}
		}
		// Called last so the text is drawn over the bar.
		super.onDraw(canvas);
	}
}
