/*
 * Callback interface through which one integer count is handed to the implementer.
 */
package unnamed;

public interface CountCallback {
	
	public void onCount(int count);
	
}
