package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The operation button at the right of an app row: a label over an optional frame, with a
 * progress ring (ArcProgressView) behind the label. Mode 0 and 2 show the download
 * progress and its percentage instead of the label; modes 1, 3 and 4 spin the ring in the
 * waiting, installing and validating colours; -1 shows the label alone.
 */
public class OpProgressView extends RelativeLayout {

	private final TextView label;
	private final ArcProgressView arc;
	private final TextView progressLabel;
	private Drawable frame;
	private boolean frameVisible = true;

	public OpProgressView(ActivityContext context) {
		super(context);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(CENTER_IN_PARENT);
		addView(label, labelParams);
		arc = new ArcProgressView(context);
		addView(arc, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressLabel = new TextView(context);
		progressLabel.setGravity(Gravity.CENTER);
		progressLabel.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(progressLabel, params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		arc.setInset(Math.min(w, h) * 3 / 4);
	}

	public void setText(CharSequence text) {
		label.setText(text);
	}

	public void setLabel(CharSequence text) {
		label.setText(text);
	}

	public void setTextSizeRes(int resId) {
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
	}

	public void setLabelColor(int color) {
		label.setTextColor(color);
	}

	public void setLabelSizeRes(int resId) {
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
	}

	public void setProgressLabelColor(int color) {
		progressLabel.setTextColor(color);
	}

	public void setProgressLabelSizeRes(int resId) {
		progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
	}

	public void setProgressColors(int normal, int delta, int waiting, int installing, int validating) {
		arc.setProgressColor(normal);
		arc.setSecondaryColor(delta);
		arc.setIdleColor(waiting);
		arc.setLoadingColor(installing);
		arc.setAltColor(validating);
	}

	public void setMode(int mode) {
		arc.setMode(mode);
		boolean progress = mode == 0 || mode == 2;
		progressLabel.setVisibility(progress ? View.VISIBLE : View.GONE);
		label.setVisibility(progress ? View.GONE : View.VISIBLE);
	}

	/**
	 * progress and delta are fractions of the whole; a paused download jumps to its value.
	 */
	public void setProgress(float progress, float delta, boolean paused) {
		arc.setDualProgress(delta, progress, !paused);
		progressLabel.setText((int) (Math.max(progress, delta) * 100) + "%");
	}

	public void setBackgroundRes(int resId) {
		frame = getResources().getDrawable(resId);
		setBackgroundDrawable(frameVisible ? frame : null);
	}

	public void setFrameVisible(boolean visible) {
		frameVisible = visible;
		setBackgroundDrawable(visible ? frame : null);
	}

	public void setActive(boolean active) {
		setEnabled(active);
		label.setEnabled(active);
	}

	public void setSelectedState(boolean selected) {
		setSelected(selected);
	}
}
