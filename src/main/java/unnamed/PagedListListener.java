package unnamed;

/**
 * Listener notified about the page loads of a {@link PagedListAdapter}.
 */
public interface PagedListListener {

    /**
     * Called when a background page load starts.
     */
    void onLoadStart();

    /**
     * Called when a page has been loaded successfully.
     */
    void onLoadEnd();

    /**
     * Called when loading a page failed; further loading is paused.
     */
    void onLoadComplete();
}
