/*
 * Writes one task's new state to the database and, on success, updates the cache, notifies
 * listeners and starts the task unless silent is set.
 */
package unnamed;

class DownloadStateRunnable implements Runnable {

    final DownloadManager owner;
    final DownloadTask item;
    final int state;
    final boolean silent;

    DownloadStateRunnable(DownloadManager downloadManager, DownloadTask entry, int value, boolean flag) {
        this.owner = downloadManager;
        this.item = entry;
        this.state = value;
        this.silent = flag;
    }

    @Override
    public void run() {
        // An id found in the manager's queue is taken out and nothing else happens, so that queue
        // entry cancels exactly one state write.
        if (owner.queue.contains(item.getId())) {
            owner.queue.remove(item.getId());
        }
        else if (owner.getDatabase()
                .update("download_state", this.state, "aid",
                        new Object[]{Long.valueOf(item.getId()), item.getSourceId() + ";" + item.getPendingSegment()}) >= 0) {
            owner.updateCache(item, state, true, true);
            owner.notifyIdsState(new long[]{item.getId()}, state);
            if (!silent) {
                owner.startTask(item, false);
            }
        }
        else if (!silent) {
            owner.removeActive(item.getId());
        }
    }
}
