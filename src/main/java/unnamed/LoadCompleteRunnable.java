/*
 * Posted after a failed page fetch. It sets hasMore, pauses further loading and tells the listener
 * through onLoadComplete.
 */
package unnamed;

class LoadCompleteRunnable implements Runnable {
    LoadCompleteRunnable(PagedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.hasMore = true;
        adapter.pauseLoading();
        adapter.onLoadEnd();
    }

    private final PagedListAdapter adapter;
}
