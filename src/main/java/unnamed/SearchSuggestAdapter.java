/*
 * Feeds the search history dropdown: one row per suggestion plus a final footer row showing the
 * clear-history text. getCount, getItem and getItemViewType all treat a position equal to the list
 * size as that footer, and SearchItemClickListener checks VIEW_TYPE_FOOTER to tell a clear tap
 * from a search tap.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search suggestion list maintainer.
 *
 */
public class SearchSuggestAdapter extends BaseAdapter {

	private List suggestions;
	/**
	 * Added to BaseAdapter's single view type so the footer gets its own type, giving two types, 0
	 * and 1.
	 */
	private final int extraViewTypes = 1;
	static final int VIEW_TYPE_FOOTER = 1;

	private final ActionBarActivity activity;

	private SearchSuggestAdapter(ActionBarActivity activity) {
		this.activity = activity;
		suggestions = new ArrayList();
	}

	public SearchSuggestAdapter(ActionBarActivity activity,
			SearchOverlayLayout searchHistoryLayout) {
		this(activity);
	}

	public void setSuggestions(List suggestions) {
		this.suggestions.clear();
		// Empties the previous list object, then keeps the caller's list itself rather than a
		// copy.
		this.suggestions = suggestions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Three suggestions give a count of 4 (positions 0 to 2 plus the footer at 3); an empty or
		// null list gives 0, so a lone footer is never shown.
		return suggestions != null && suggestions.size() > 0 ? suggestions
				.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		Object ret = null;
		if (suggestions != null) {
			if (suggestions.size() > 0 && position < suggestions.size()) {
				ret = suggestions.get(position);
			} else if (suggestions.size() == position) {
				ret = activity.loadString(R.string.search_clear);
			}
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (suggestions != null && suggestions.size() == position) {
			type = VIEW_TYPE_FOOTER;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + extraViewTypes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		String text = (String) getItem(position);
		TextView textView = null;
		// Null or empty text, from a position with no item or from an empty suggestion, gets a
		// blank placeholder view.
		if (TextUtils.isEmpty(text)) {
			v = new View(activity.getBaseContext());
		} else {
			// A recycled view whose tag is set is the TextView itself, because new views tag
			// themselves; reusing it skips the styling steps.
			if (convertView != null && convertView.getTag() != null) {
				textView = (TextView) convertView.getTag();
			} else {
				textView = new TextView(activity.getBaseContext());
				textView
						.setBackgroundResource(R.drawable.bg_auto_complete_item);
				textView.setTextColor(activity.getResources()
						.getColorStateList(
								R.color.action_bar_menu_item_text_color));
				textView
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								activity.getDimensionPx(R.dimen.action_expanded_item_text_size));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, activity
								.getDimensionPx(R.dimen.action_bar_menu_item_height)));
				textView.setTag(textView);
			}
			textView.setText(text);
			v = textView;
			int type = getItemViewType(position);
			// Padding is set only for normal rows; footer rows are centered instead.
			if (type == 0) {
				textView
						.setPadding(
								activity.getDimensionPx(R.dimen.action_bar_search_item_padding_left),
								0, 0, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else if (type == VIEW_TYPE_FOOTER) {
				textView.setGravity(Gravity.CENTER);
			}
		}
		return v;
	}

}
