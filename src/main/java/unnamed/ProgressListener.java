/*
 * Callback for a job, identified by id, that is done, done with a success flag, or failed.
 */
package unnamed;

public interface ProgressListener {
	
	public void onDone(long id);
	
	public void onDoneWithFlag(long id, boolean success);
	
	public void onFailed(long id);
	
}
