/*
 * Runnable that reports an app's id to an optional callback before handing the app info and flag
 * to the manager's addDownload, so the listener hears the id first.
 */
package unnamed;

class CallbackRunnable implements Runnable {

    final DownloadManager owner;
    final IdCallback listener;
    final AppInfo info;
    final boolean use;

    CallbackRunnable(DownloadManager downloadManager, IdCallback insert, AppInfo info, boolean flag) {
        this.owner = downloadManager;
        this.listener = insert;
        this.info = info;
        this.use = flag;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onId(info.getAppId());
        }
        owner.addDownload(info, use);
    }
}
