/*
 * Submits the search when the keyboard reports an editor action, or shows a toast with the hint
 * text when the box is empty.
 */
package unnamed;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import anzhi.pad.R;

class SearchEditorActionListener
  implements TextView.OnEditorActionListener
{
  final SearchActionBar owner;

  SearchEditorActionListener(SearchActionBar owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
	owner.logText("onEditorAction value : " + view.getText() + " , actionId : " + actionId);
    // Only action ids 6, 0 and 5 trigger; text of only spaces is not empty here, so it reaches
    // submitSearch.
    if ((actionId == 6) || (actionId == 0) || (actionId == 5)) {
      if (TextUtils.isEmpty(this.owner.searchBox.getText().toString()))
        this.owner.host.showToast(R.string.search_edit_empty, 1);
      else {
        this.owner.submitSearch(view);
      }
    }
    return false;
  }
}
