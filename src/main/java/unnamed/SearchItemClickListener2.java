/*
 * Handles a tap on a search suggestion: hides the keyboard, then either reruns the search inside
 * SearchActivity or opens SearchActivity with the chosen word.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import anzhi.pad.ui.SearchActivity;

class SearchItemClickListener2
  implements AdapterView.OnItemClickListener
{
  final SearchActionBar owner;

	SearchItemClickListener2(SearchActionBar owner)
  {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.owner.hideKeyboard();
    if ((this.owner.host instanceof SearchActivity))
    {
      if (this.owner.searchBox != null)
        this.owner.submitSearch(this.owner.searchBox);
    }
    else
    {
      // The tapped word is read from the adapter by position and passed under the SEARCH_KEYWORD
      // extra.
      String key = (String)this.owner.suggestionAdapter.getItem(position);
      Intent intent = new Intent(this.owner.host, SearchActivity.class);
      intent.putExtra("SEARCH_KEYWORD", key);
      this.owner.host.startActivity(intent);
    }
  }
}
