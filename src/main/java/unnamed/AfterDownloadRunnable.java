/*
 * Runnable that reports a download id to an optional callback, then fetches that id's task from
 * the manager, applies a custom name when a name holder was given, and passes the task to
 * afterVerified.
 */
package unnamed;

class AfterDownloadRunnable implements Runnable {

    final DownloadManager owner;
    final IdCallback listener;
    final long id;
    final NameHolder extra;

    AfterDownloadRunnable(DownloadManager downloadManager,
                          IdCallback insert,
                          long l,
                          NameHolder boolHolder) {
        this.owner = downloadManager;
        this.listener = insert;
        this.id = l;
        this.extra = boolHolder;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onId(id);
        }
        DownloadTask entry = owner.getDownloadInfo(id);
        if (extra != null) {
            entry.setCustomName(extra.getName());
        }
        owner.afterVerified(entry);
    }
}
