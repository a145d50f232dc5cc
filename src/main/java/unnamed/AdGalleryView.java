/*
 * Shows a BaseAdapter as a row of equal-width items plus overlay labels in one FrameLayout.
 * refresh rebuilds the row from the adapter starting at index first, and it runs on every setter
 * that changes layout, on adapter changes and on configuration changes. step moves first and
 * refreshes. onClick tells arrow clicks from item clicks through the positions map that refresh
 * fills. onMeasure sets the height from the width, so the row keeps its aspect ratio.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner row of the home page: shows the adapter's items a screenful at a time (one count for
 * landscape, one for portrait), each item aspectRatio times wider than high. The arrows step one
 * item, wrapping round when circular; the indicator marks the first item shown.
 */
public class AdGalleryView extends FrameLayout implements ItemClickSource, View.OnClickListener {

	/**
	 * Holds only the item views; the arrows and indicator are siblings stacked over it.
	 */
	private final LinearLayout strip;
	private final TextView previous;
	private final TextView next;
	private final TextView indicator;
	/**
	 * Maps each item view to its adapter position; refresh clears and refills it, so stale views
	 * never answer clicks.
	 */
	private final Map positions = new HashMap();
	private BaseAdapter adapter;
	private OnItemViewClickListener clickListener;
	private int landscapeItemCount = 1;
	private int portraitItemCount = 1;
	private float aspectRatio;
	private boolean circular;
	private boolean scrollable;
	private boolean arrowsVisible;
	private boolean indicatorVisible;
	private int first;

	public AdGalleryView(Context context) {
		super(context);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		previous = createLabel("<", Gravity.LEFT | Gravity.CENTER_VERTICAL);
		next = createLabel(">", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		indicator = createLabel("", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private TextView createLabel(String text, int gravity) {
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setTextSize(20);
		label.setPadding(12, 4, 12, 4);
		label.setVisibility(View.GONE);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return label;
	}

	@Override
	public void setItemClickListener(OnItemViewClickListener listener) {
		this.clickListener = listener;
	}

	public void bindAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refresh();
			}
		});
		refresh();
	}

	public int getLandscapeItemCount() {
		return landscapeItemCount;
	}

	public int getPortraitItemCount() {
		return portraitItemCount;
	}

	public void setLandscapeItemCount(int count) {
		landscapeItemCount = count;
		refresh();
	}

	public void setPortraitItemCount(int count) {
		portraitItemCount = count;
		refresh();
	}

	public void setAspectRatio(float ratio) {
		aspectRatio = ratio;
		requestLayout();
	}

	/**
	 * Takes effect on the next step or refresh; no redraw here.
	 */
	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setArrowsVisible(boolean visible) {
		arrowsVisible = visible;
		refresh();
	}

	public void setIndicatorVisible(boolean visible) {
		indicatorVisible = visible;
		refresh();
	}

	private int getItemCount() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? landscapeItemCount : portraitItemCount;
	}

	private void refresh() {
		strip.removeAllViews();
		positions.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		int shown = Math.min(getItemCount(), count);
		// Keeps first in range after the adapter shrinks, e.g. from 6 items to 4 with first 5 it
		// restarts at 0.
		if (first >= count) {
			first = 0;
		}
		for (int i = 0; i < shown; i++) {
			// Circular wraps past the end: with 5 items, 3 shown and first 4, positions are 4, 0,
			// 1; otherwise only 4 shows and the loop breaks. With no items shown is 0, so the
			// modulo never divides by zero.
			int position = circular ? (first + i) % count : first + i;
			if (position >= count) {
				break;
			}
			View item = adapter.getView(position, null, strip);
			item.setOnClickListener(this);
			positions.put(item, Integer.valueOf(position));
			strip.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Arrows appear only when some items are off screen.
		int arrows = arrowsVisible && count > shown ? View.VISIBLE : View.GONE;
		previous.setVisibility(arrows);
		next.setVisibility(arrows);
		StringBuilder dots = new StringBuilder();
		// One dot per item, the filled one at first.
		for (int i = 0; i < count; i++) {
			dots.append(i == first ? '\u25CF' : '\u25CB');
		}
		indicator.setText(dots);
		indicator.setVisibility(indicatorVisible && count > 1 ? View.VISIBLE : View.GONE);
		// Keeps the labels above the item row in the frame's drawing order.
		bringChildToFront(previous);
		bringChildToFront(next);
		bringChildToFront(indicator);
	}

	private void step(int delta) {
		int count = adapter == null ? 0 : adapter.getCount();
		// last is the highest first that still fills the row, e.g. 5 items with 3 shown gives 2; 0
		// or less means all fit and nothing moves.
		int last = count - Math.min(getItemCount(), count);
		if (!scrollable || last <= 0) {
			return;
		}
		// Adding count keeps the wrap non-negative: first 0 with delta -1 over 5 items gives 4.
		// Non-circular steps clamp to 0..last.
		first = circular ? (first + delta + count) % count : Math.max(0, Math.min(last, first + delta));
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v == previous) {
			step(-1);
		} else if (v == next) {
			step(1);
		} else {
			Integer position = (Integer) positions.get(v);
			if (position != null && clickListener != null) {
				clickListener.onItemClick(position.intValue(), v);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation picks which item count applies.
		refresh();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (aspectRatio > 0 && width > 0) {
			// Each item is one share of the width, and the height is that share over the ratio:
			// width 900, 3 items, ratio 1.5 gives 200. The max keeps a zero count from dividing by
			// zero.
			int height = (int) (width / Math.max(1, getItemCount()) / aspectRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
