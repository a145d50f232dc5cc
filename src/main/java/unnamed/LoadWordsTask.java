/*
 * Background half of suggestion loading, run on SerialTaskExecutor: copies PendingTaskManager's
 * task list and posts it to the UI thread for the search dropdown.
 */
package unnamed;

import java.util.ArrayList;

class LoadWordsTask
  implements Runnable
{
  final SearchActionBar owner;

LoadWordsTask(SearchActionBar owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
	PendingTaskManager mgr3 = PendingTaskManager.getInstance(this.owner.getContext());
    ArrayList tasks = mgr3.getTasksCopy();
    this.owner.host.postOnUi(new LoadWordsCallback(this, tasks));
  }
}
