/*
 * Handles taps on the search history dropdown: the footer row wipes the saved history, and any
 * other row runs a search for its text.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import anzhi.pad.ui.ActionBarActivity;

public class SearchItemClickListener implements AdapterView.OnItemClickListener {

	private final ActionBarActivity activity;

	public SearchItemClickListener(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		int viewType = ActionBarActivity.getSearchAdapter(activity).getItemViewType(position);
		if (viewType == SearchSuggestAdapter.VIEW_TYPE_FOOTER) {
			activity.hideSearchHistory();
			ConfigManager.getInstance(activity.getBaseContext()).clearSearchHistory();
		} else {
			activity.hideSearchHistory();
			ActionBarActivity.getActionBar(activity).hideDropDown();
			// The row's text is written into the search box before onSearch runs, so the box shows
			// what was searched.
			String key = (String) ActionBarActivity.getSearchAdapter(activity).getItem(position);
			ActionBarActivity.getActionBar(activity).setSearchText(key);
			activity.onSearch(key);
		}
	}

}
