/*
 * Callback interface that receives one long identifier, passed as tempId.
 */
package unnamed;

public interface IdCallback {
	
	public void onId(long tempId);
	
}
