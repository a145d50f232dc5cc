/*
 * Writes one task's new state to the database keyed by aid. On success it updates the cache,
 * notifies listeners and starts the task; on failure it calls removeActive with the task's id.
 */
package unnamed;

class StateUpdateRunnable implements Runnable {

    final DownloadManager owner;
    final DownloadTask item;
    final int state;

    StateUpdateRunnable(DownloadManager downloadManager, DownloadTask entry, int value) {
        this.owner = downloadManager;
        this.item = entry;
        this.state = value;
    }

    @Override
    public void run() {
        // A queued id is used up and ends the run, so the database write is skipped.
        if (owner.queue.contains(item.getId())) {
            owner.queue.remove(item.getId());
            return;
        }

        if (owner.getDatabase().update("download_state", state, "aid",
                new Object[]{item.getId(),
                    item.getSourceId() + ";" + item.getPendingSegment()
                }) >= 0L) {
            owner.updateCache(item, state, true, true);
            owner.notifyIdsState(new long[]{item.getId()}, state);
            owner.startTask(item, false);

        } else {
            owner.removeActive(item.getId());
        }
    }
}
