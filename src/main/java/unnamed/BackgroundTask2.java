package unnamed;

/**
 * A worker task that supports execution and cancellation.
 */
public abstract class BackgroundTask2 {

    /**
     * Current state of the task.
     */
    protected volatile TaskState status = TaskState.PENDING;

    /**
     * Marks this task as cancelled. A task cancelled before it starts never runs; a task
     * cancelled while {@link #doInBackground()} runs gets {@link #onCancelled()} instead of
     * {@link #onPostExecute(Object)}.
     */
    public void cancel() {
        status = TaskState.CANCELLED;
    }

    /**
     * Returns true if this task was cancelled before it completed normally.
     * 
     * @return true if task was cancelled before it completed
     */
    public boolean isCancelled() {
        return TaskState.CANCELLED == status;
    }

    /**
     * Executes the task {@link #doInBackground()} if it is in the pending state and change its
     * status to {@link TaskState#RUNNING}. Once the worker returns, call
     * {@link #onPostExecute(Object)} unless the task was cancelled meanwhile.
     * 
     * @return true if the task was actually executed, false otherwise
     */
    public boolean execute() {

        boolean executed = true;

        switch (status) {

        // Nominal case: execute the task in the worker thread
            case PENDING:
                status = TaskState.RUNNING;
                Object data = doInBackground();

                // Status is read again because cancel() may be called from another thread while
                // doInBackground() runs.
                if (TaskState.CANCELLED != status) {
                    onPostExecute(data);
                    // FINISHED is set only after onPostExecute returns, so status is still RUNNING
                    // during that call.
                    status = TaskState.FINISHED;
                } else {
                    // The status stays CANCELLED, so a later execute() calls onCancelled() again
                    // and returns false.
                    onCancelled();
                }
                break;

            case RUNNING:
                executed = false;
                Logger.error("Cannot execute task: the task is already running.");
                break;

            case FINISHED:
                executed = false;
                Logger.error("Cannot execute task: "
                        + "the task has already been executed "
                        + "(a task can be executed only once)");
                break;

            case CANCELLED:
                // Returns false even though onCancelled() still runs.
                executed = false;

                // The task has been cancelled before the worker can execute it.
                onCancelled();

                break;

            default:
                executed = false;
                break;

        }

        return executed;
    }

    /**
     * Override this method to perform a computation on a background thread.
     * 
     * @return data computed in background
     */
    protected abstract Object doInBackground();

    /**
     * Override this method to handle the data computed by the background thread.
     * 
     * @param data data computed in {@link #doInBackground()} and passed to this method
     */
    protected abstract void onPostExecute(Object data);

    /**
     * Runs when the task was cancelled before its result could be handled.
     * <p>
     * Override this method to action when a task is cancelled elsewhere.
     */
    protected void onCancelled() {
    };
    
    /**
     * WorkerPool.cancelMatching uses this to choose which running tasks to cancel.
     */
    protected abstract boolean acceptArgs(Object... args);
}
