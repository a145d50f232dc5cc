package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches the messages posted by a {@link ResultTask} on this handler's thread.
 */
/* package */class TaskHandler extends Handler {

    /**
     * Flags the handler returns to the UI thread.
     */
    public static final int FLAG_RESULT = 1;

    public static final int FLAG_PROGRESS = 2;

    public static final int FLAG_DISCARDED = 3;

    @Override
    public void handleMessage(final Message message) {

        // Every message sent here must carry a TaskMessage in obj, or this cast throws.
        final TaskMessage taskMessage = (TaskMessage) message.obj;

        // Unknown message codes are ignored.
        switch (message.what) {

            case FLAG_RESULT:
                // Goes through deliverResult so a late cancel still diverts to onDiscarded.
                taskMessage.task.deliverResult(taskMessage.args[0]);
                break;

            case FLAG_PROGRESS:
                taskMessage.task.onProgressUpdate(taskMessage.args);
                break;

            case FLAG_DISCARDED:
                taskMessage.task.onDiscarded();
                break;
        }
    }
}
