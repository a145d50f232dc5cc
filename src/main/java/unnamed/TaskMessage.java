package unnamed;

/**
 * Pairs a {@link ResultTask} with the arguments posted to the {@link TaskHandler}.
 */
class TaskMessage {

    /**
     * Associated task.
     */
    final ResultTask task;

    /**
     * Passed arguments.
     */
    final Object[] args;

    /**
     * Packs the task and its arguments into a Message.
     * 
     * @param task the associated task
     * @param args the passed arguments
     */
    TaskMessage(final ResultTask task, final Object... args) {
        this.task = task;
        // FLAG_RESULT reads the task's result from args[0].
        this.args = args;
    }
}
