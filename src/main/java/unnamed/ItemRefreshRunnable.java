/*
 * Posted to the context's thread by ManageDownloadAdapter.updateItemById to redraw one download
 * row from its current task state.
 */
package unnamed;

class ItemRefreshRunnable implements Runnable {
    ItemRefreshRunnable(ManageDownloadAdapter adapter,
            DownloadItemView item) {

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        item.refreshState();
    }

    private final ManageDownloadAdapter adapter;
    private final DownloadItemView item;
}
