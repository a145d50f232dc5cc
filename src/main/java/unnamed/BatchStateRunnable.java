/*
 * Moves two batches of download tasks into database states 1 and 2, then mirrors the change in the
 * manager's cache and listeners. Tasks in the first list whose ids are already in the manager's
 * queue are dropped before anything is written, and that queue entry is used up. Each batch goes
 * to the database in one update keyed by aid, together with "sourceId;pendingSegment" strings.
 */
package unnamed;

import java.util.List;

class BatchStateRunnable implements Runnable {

    final DownloadManager owner;
    final List first;
    final List second;

    BatchStateRunnable(DownloadManager downloadManager, List list0, List list1) {
        this.owner = downloadManager;
        this.first = list0;
        this.second = list1;
    }

    @Override
    public void run() {
        int i;
        for (i = 0; i < first.size(); i++) {
            DownloadTask task = (DownloadTask) first.get(i);
            if (owner.queue.contains(task.getId())) {
                owner.queue.remove(task.getId());
                first.remove(task);
                // Step back because remove shifted later items left; e.g. with ids 5, 7, 9 and 7
                // queued, index 1 is checked again and now holds 9.
                --i;
            }
        }

        long[] paused = new long[first.size()];
        String[] pausedSource = new String[first.size()];

        for (i = 0; i < paused.length; ++i) {
            paused[i] = ((DownloadTask) first.get(i)).getId();
            pausedSource[i] = ((DownloadTask) first.get(i)).getSourceId()
                + ";" + ((DownloadTask) first.get(i)).getPendingSegment();
        }

        if (owner.getDatabase().update("download_state", 1, "aid",
                new Object[]{paused, pausedSource}) >= 0) {
            for (DownloadTask task : (List<DownloadTask>) first) {
                owner.updateCache(task, 1, true, true);
                owner.startTask(task, false);
            }

            owner.notifyIdsState(paused, 1);

        } else {
            // When the state-1 write fails, the ids are reported as removed, and the tasks are
            // neither cached nor started.
            owner.notifyIdsRemoved(paused);
        }

        long[] retry = new long[second.size()];
        String[] retrySource = new String[second.size()];

        for (i = 0; i < retry.length; ++i) {
            retry[i] = ((DownloadTask) second.get(i)).getId();
            retrySource[i] = ((DownloadTask) second.get(i)).getSourceId()
                + ";" + ((DownloadTask) second.get(i)).getPendingSegment();
        }

        if (owner.getDatabase().update("download_state", 2, "aid",
                new Object[]{retry, retrySource}) >= 0) {
            for (DownloadTask task : (List<DownloadTask>) second) {
                owner.updateCache(task, 2, true, true);
            }

            owner.notifyIdsState(retry, 2);
        }
    }
}
