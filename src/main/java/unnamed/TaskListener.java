/*
 * Callback for receiving a download task, a range position with a total, or arrays of ids,
 * optionally with a count.
 */
package unnamed;

public interface TaskListener {
	
	public void onTask(DownloadTask task);
	
	public void onRange(long seedNum, int index, int totalNum);
	
	public void onIdsLimit(long[] ids, int num);
	
	public void onIds(long[] ids);
}
