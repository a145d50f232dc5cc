/*
 * Callback for a download task that has been added, updated, removed or finished.
 */
package unnamed;

public interface TaskStateListener {
	
	public void onAdded(DownloadTask task);
	
	public void onUpdated(DownloadTask task);
	
	public void onRemoved(DownloadTask task);
	
	public void onFinished(DownloadTask task);
	
}
