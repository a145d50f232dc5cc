/*
 * Builds the icon-plus-description block of the app detail page and keeps it in step with an
 * IntroInfo. The constructor creates the views and fills them once; update swaps the info and
 * refills them. Each fill starts an icon load whose IconLoaderCallback reads this holder's
 * package-visible fields to check that the result still matches.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.ui.AppDetailActivity;

/**
 * Presents the app detail introduction in detail page.
 * 
 */
public class IntroViewHolder {

	/**
	 * Package-visible so IconLoaderCallback can reach the context, info, icon view and activity
	 * directly.
	 */
	ActivityContext context;
	IntroInfo info;
	ImageView iconView;
	private RelativeLayout container;
	private TextView descriptionView;
	final AppDetailActivity activity;

	public IntroViewHolder(final AppDetailActivity activity,
			ActivityContext context, IntroInfo info) {
		this.activity = activity;
		this.info = info;
		this.context = context;
		// The views must exist before refresh sets their text and color.
		buildViews();
		refresh();
	}

	/**
	 * Construct intro views.
	 */
	private void buildViews() {
		container = new RelativeLayout(context);
		iconView = new ImageView(context);
		descriptionView = new TextView(context);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getDimensionPx(R.dimen.detail_intro_text_size));
		int width = context.getDimensionPx(R.dimen.detail_intro_osae_icon_width);
		int height = context.getDimensionPx(R.dimen.detail_intro_osae_icon_height);
		int top = context.getDimensionPx(R.dimen.detail_intro_osae_top_margin);
		int padding = context.getDimensionPx(R.dimen.detail_intro_osae_right_margin);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, top, padding, 0);
		container.addView(iconView, params);
		RelativeLayout.LayoutParams params2 =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the text to the right of the icon: the left margin is the icon width plus its
		// right margin, so 48px plus 8px puts the text at 56px, and it sits 3dp above the icon's
		// top margin.
		params2.setMargins(width + padding, top - context.dipToPx(3.0F), 0, 0);
		container.addView(descriptionView, params2);
	}

	/**
	 * Update view in detail page for the latest intro info.
	 * 
	 * @param info
	 */
	public void update(IntroInfo info) {
		this.info = info;
		refresh();
	}

	/**
	 * Get the view which display intro information.
	 */
	public View getView() {
		return container;
	}

	private void refresh() {
		// Style 0 uses the normal text color; any other value uses the highlight color.
		if (info.getStyle() == 0) {
			descriptionView.setTextColor(context.getColorValue(R.color.detail_text_color));
		} else {
			descriptionView.setTextColor(context
					.getColorValue(R.color.detail_text_hight_color));
		}
		descriptionView.setText(info.getDescription());
		ImageLoader.getInstance(context).load(info.getIconUrl(),
				new IconLoaderCallback(this));
	}

}
