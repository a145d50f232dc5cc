/*
 * Runnable that hands three task lists, in order, to addDownloads, retryFailedList and
 * resumeListState3, and sets pendingStart back to false only after all three have returned.
 */
package unnamed;

import java.util.List;

class ListRefreshRunnable implements Runnable {

    final DownloadManager owner;
    final List first;
    final List second;
    final List third;
    ListRefreshRunnable(DownloadManager downloadManager, List list0, List list1, List list2) {
        this.owner = downloadManager;
        this.first = list0;
        this.second = list1;
        this.third = list2;
    }

    @Override
    public void run() {
        owner.addDownloads(first);
        owner.retryFailedList(second);
        owner.resumeListState3(third);
        owner.pendingStart.set(false);
    }
}
