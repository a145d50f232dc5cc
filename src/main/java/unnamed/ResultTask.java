package unnamed;

/**
 * A {@link BackgroundTask2} whose result is delivered through a {@link TaskHandler}.
 */
public abstract class ResultTask extends BackgroundTask2 {

    /**
     * Delivers results and progress on the thread whose looper created it.
     */
    private static TaskHandler handler = new TaskHandler();

    /**
     * Runs on the worker thread. The result travels to the handler's thread as args[0] of the
     * message.
     */
    @Override
    protected final void onPostExecute(Object data) {

        // Post the result to the handler
        handler.obtainMessage(TaskHandler.FLAG_RESULT, new TaskMessage(this, data)).sendToTarget();
    }

    /**
     * Final, so subclasses learn of cancellation only through onDiscarded, and only when cancel()
     * comes after doInBackground finished.
     */
    @Override
    protected final void onCancelled() {

        // Nothing to do here; cancellation is handled when the result is delivered
    }

    // Delivers the result unless the task was cancelled meanwhile.
    /* package */ void deliverResult(Object data) {

        // Checked on the handler's thread. A cancel between posting and delivery leads to
        // onDiscarded instead of onResult.
        if (TaskState.CANCELLED != status) {
            onResult(data);
            status = TaskState.FINISHED;
        } else {
            onDiscarded();
        }
    }

    /**
     * Runs on the handler's thread when {@link #cancel} caused this task to be discarded after it
     * has completed its job but before posting the result.
     * <p>
     * Specific subclasses should override this method to action the situation.
     * <p>
     * The implementation of this method in the superclass does nothing. 
     */
    protected void onDiscarded() {

        // Do nothing here, may need to be overridden
    }

    /**
     * Override this method to perform any operation on the handler's thread,
     * using the result reached in the background thread.
     * @param result produced by the tasks that is posted to the handler
     */
    protected abstract void onResult(Object result);

    /**
     * Runs on the handler's thread when a progress message is posted.
     */
    protected abstract void onProgressUpdate(Object... data);
}
