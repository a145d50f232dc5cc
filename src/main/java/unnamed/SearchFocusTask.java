/*
 * Lets the search box take focus in touch mode again once the 300 ms delay posted by
 * SearchActionBar has passed.
 */
package unnamed;

class SearchFocusTask
  implements Runnable
{
  final SearchActionBar owner;

  SearchFocusTask(SearchActionBar owner)
  {
    this.owner = owner;
  }
  @Override
  public void run()
  {
    this.owner.searchBox.setFocusableInTouchMode(true);
  }
}
