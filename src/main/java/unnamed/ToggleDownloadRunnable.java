/*
 * Inserts a task into the database. On success it caches the task, reports it as added and, unless
 * suppressNotify is set, starts it through startTaskInternal with silent passed on.
 */
package unnamed;

class ToggleDownloadRunnable implements Runnable {

    final DownloadManager owner;
    final DownloadTask item;
    final boolean suppressNotify;
    final boolean silent;

    ToggleDownloadRunnable(DownloadManager downloadManager, DownloadTask entry, boolean value, boolean flag) {
        this.owner = downloadManager;
        this.item = entry;
        this.suppressNotify = value;
        this.silent = flag;
    }

    @Override
    public void run() {
        // An id already in the manager's queue is removed from it, and the insert is skipped.
        if (owner.queue.contains(item.getId())) {
            owner.queue.remove(item.getId());
        }
        else if (owner.getDatabase().insert(item) >= 0L) {
            owner.putCache(item, true, true);
            owner.notifyDownloadAdded(item);
            if (!suppressNotify) {
                owner.startTaskInternal(item, true, silent);
            }
        }
        else if (!suppressNotify) {
            owner.removeActive(item.getId());
        }
    }
}
