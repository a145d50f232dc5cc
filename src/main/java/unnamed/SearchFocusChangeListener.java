/*
 * Grows the search wrapper group to the focus height while the search box has focus, and shrinks
 * it back to the normal button height when focus leaves.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import anzhi.pad.R;

class SearchFocusChangeListener
  implements View.OnFocusChangeListener
{
  final SearchActionBar owner;
  final RelativeLayout searchGroup;

	SearchFocusChangeListener(SearchActionBar owner, RelativeLayout searchGroup)
  {
    this.owner = owner;
    this.searchGroup = searchGroup;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      // The params object is edited in place so width and relative rules survive; setLayoutParams
      // must still be called to trigger a new layout.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.searchGroup.getLayoutParams();
      lp.height = this.owner.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_focus_height);
      this.searchGroup.setLayoutParams(lp);
    }
    else
    {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.searchGroup.getLayoutParams();
      lp.height = this.owner.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_height);
      this.searchGroup.setLayoutParams(lp);
    }
  }
}
