package unnamed;

/**
 * Life of a background task: waiting to run, running, done, or cancelled.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED;
}
