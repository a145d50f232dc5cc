package unnamed;

/**
 * Runs the load at background thread priority in runTask. The callback runs from onResult once the
 * load returns.
 */
class BackgroundLoadTask extends ResultTask<Void, Void, Void> {

    BackgroundLoadTask(PagedListAdapter adapter, Runnable load,
            Runnable callback) {

        this.adapter = adapter;
        this.work = load;
        this.onDone = callback;
    }

    @Override
    protected Void runTask() {
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        work.run();
        return null;
    }

    @Override
    protected void onProgress(Void... values) {
    }

    @Override
    protected void onResult(Void result) {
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
