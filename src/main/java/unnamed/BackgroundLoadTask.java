package unnamed;

/**
 * Runs the load at background thread priority in doInBackground. The callback runs from onResult
 * once the load returns.
 */
class BackgroundLoadTask extends ResultTask {

    BackgroundLoadTask(PagedListAdapter adapter, Runnable load,
            Runnable callback) {

        this.adapter = adapter;
        this.work = load;
        this.onDone = callback;
    }

    @Override
    protected Object doInBackground() {
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        work.run();
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    @Override
    protected void onResult(Object result) {
        onDone.run();
    }

    @Override
    protected boolean acceptArgs(Object... args) {
        return false;
    }

    PagedListAdapter adapter;
    Runnable work;
    Runnable onDone;
}
