/*
 * Shows or hides the search history as the search box text changes: emptying the box brings the
 * history back, and typing anything hides it.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import anzhi.pad.ui.ActionBarActivity;

public class SearchTextWatcher implements TextWatcher {

	private final ActionBarActivity activity;

	public SearchTextWatcher(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
		if (s == null || s.length() == 0) {
			// Reopens the history only when its layout exists, is hidden, and has at least one
			// saved entry.
			if (ActionBarActivity.getSearchHistoryLayout(activity) != null
					&& ActionBarActivity.getSearchHistoryLayout(activity)
							.getVisibility() == View.GONE) {
				if (ConfigManager.getInstance(activity).getSearchHistory().size() != 0) {
					ActionBarActivity.triggerSearchHistory(activity);
				}
			}
		} else {
			activity.hideSearchHistory();
		}
	}

	/**
	 * Only the text itself matters, so the before and after hooks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
