/*
 * UI-thread half of suggestion loading: hands the list gathered by LoadWordsTask to
 * SearchActionBar.updateSuggestions.
 */
package unnamed;

import java.util.ArrayList;

class LoadWordsCallback
  implements Runnable
{
  final LoadWordsTask task;
  final ArrayList words;

	LoadWordsCallback(LoadWordsTask task, ArrayList words)
  {
    this.task = task;
    this.words = words;
  }  
  @Override
  public void run()
  {
    this.task.owner.updateSuggestions(this.words);
  }
}
