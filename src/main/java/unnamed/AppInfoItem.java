/*
 * Shows a category as a grid card with its icon, a row of three single-line info texts, and a
 * right arrow as the option view. createCustomView builds the text row and must run before
 * setInfoTexts has any effect. The icon key is the category's icon URL, and there is no secondary
 * key.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class AppInfoItem extends GridItemCard implements IconStore, ViewHolder {

	private static int infoCount = 3;
	private TextView[] infoViews;

	public AppInfoItem(ActivityContext owner, ListHost holder, CategoryInfo data) {
		super(owner, holder, data);
	}

	/**
	 * Fills the info views in order. Missing or empty entries clear their view and extra entries
	 * are ignored, so ["a", ""] gives "a", "", "". Does nothing before the views exist.
	 */
	public void setInfoTexts(String[] infos) {
		if (this.infoViews == null) {
			return;
		}

		for (int i = 0; i < this.infoViews.length; i++) {
			if (i < infos.length && !TextUtils.isEmpty(infos[i])) {
				this.infoViews[i].setText(infos[i]);
			} else {
				this.infoViews[i].setText("");
			}
		}
	}

	@Override
	public Drawable getDefaultIcon(Object key) {
		// The key's hash as text is the cache key, and the key itself is cast to String for
		// loading, so it has to be a String.
		String strKey = String.valueOf(key.hashCode());
		Drawable drawable = ImageLoader.getCached(this.getOwner(), strKey,
				false);
		if (drawable == null) {
			drawable = ImageLoader.load(this.getOwner(), strKey, (String) key,
					false);
		}
		return drawable;
	}

	@Override
	public View createCustomView() {
		LinearLayout contentView = new LinearLayout(this.getOwner());
		contentView.setGravity(Gravity.CENTER_VERTICAL);
		contentView.setOrientation(LinearLayout.HORIZONTAL);

		this.infoViews = new TextView[infoCount];
		for (int i = 0; i < infoCount; i++) {
			TextView textView = new TextView(this.getOwner());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getOwner()
					.getDimen(R.dimen.subject_detail_info_font_size));
			textView.setTextColor(this.getOwner().getColorValue(R.color.grd_item_content));
			textView.setSingleLine();
			textView.setEllipsize(TruncateAt.END);

			// Only the views after the first get a left gap, so the row starts flush.
			if (i != 0) {
				textView.setPadding(this.getOwner().getDimen(
						R.dimen.app_category_item_hot_apps_gap), 0, 0, 0);
			}

			contentView.addView(textView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			this.infoViews[i] = textView;
		}
		return contentView;
	}

	@Override
	public View createOptionView() {
		RelativeLayout container = new RelativeLayout(this.getOwner());
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		ImageView arrow = new ImageView(this.getOwner());
		// The arrow takes its drawable state from the container, so it follows the container's
		// pressed look.
		arrow.setDuplicateParentStateEnabled(true);
		arrow.setAdjustViewBounds(true);
		arrow.setImageResource(R.drawable.operation_arrow_right);

		RelativeLayout.LayoutParams inParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		inParams.setMargins(0, 0, this.getOwner().getDimen(
				R.dimen.app_category_item_operation_padding_right), 0);
		container.addView(arrow, inParams);
		return container;
	}

	@Override
	public Object getImageKey() {
		String key = ((CategoryInfo) this.getData()).getIconUrl();
		// An empty or null URL gives no key.
		return TextUtils.isEmpty(key) ? null : key;
	}

	@Override
	public Object getSecondaryKey() {
		return null;
	}
}
