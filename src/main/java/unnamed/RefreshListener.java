/*
 * Callbacks for a background refresh: its start, then its status and response params.
 */
package unnamed;

public interface RefreshListener {

    void onRefreshStart();

    void onDataReady(int statusCode, Object... responseParams);
}
