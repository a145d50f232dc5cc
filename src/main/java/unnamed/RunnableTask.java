/*
 * Wraps a Runnable for SerialTaskExecutor in the same way as RunnableJob: the background step runs
 * it at background thread priority, the post-execute step calls the optional callback, and
 * acceptArgs matches only the identical Runnable instance.
 */
package unnamed;

import android.os.Process;

public class RunnableTask extends BackgroundTask2 {

    private Runnable task;

    private Callback callback;

    public RunnableTask(Runnable task, Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object result) {
        onTaskDone((Void) result);
    }

    @Override
    protected Object doInBackground() {
        return runTask();
    }

    protected Void runTask() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        task.run();

        return null;
    }

    protected void onTaskDone(Void result) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected boolean acceptArgs(Object... args) {
        return args != null && args.length > 0 &&
                args[0] instanceof Runnable &&
                (Runnable)args[0] == task;
    }

}
