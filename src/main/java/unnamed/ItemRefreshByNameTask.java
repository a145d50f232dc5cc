/*
 * Runnable that updates one cell's state with the stored position. AppGridBaseAdapter posts it
 * after a cell's package name matches an event.
 */
package unnamed;

class ItemRefreshByNameTask implements Runnable {
    final AppGridBaseAdapter adapter;
    final AppDownloadItem item;
    final Integer position;

    ItemRefreshByNameTask(AppGridBaseAdapter adapter, AppDownloadItem item, Integer position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        // The position is null when the task comes from the one-argument refresh path.
        item.updateState(position);
    }
}
