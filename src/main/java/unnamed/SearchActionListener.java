/*
 * Receives view clicks and trimmed search keywords forwarded by SearchActionBar.
 */
package unnamed;

import android.view.View;

public abstract interface SearchActionListener
{
  public abstract void onViewClick(View view);

  public abstract void onSearch(String keyword);
}
