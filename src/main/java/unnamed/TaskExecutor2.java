/*
 * Building the single instance registers it with TaskManager, whose free workers look there for
 * work. execute and submit both pass the task to the inherited enqueue. acceptTask appends tasks
 * to a queue, and pollTask removes them oldest first.
 */
package unnamed;

import java.util.LinkedList;

/**
 * Singleton FIFO pool for the list and page loading tasks, run by up to two workers.
 */
public class TaskExecutor2 extends WorkerPool {

    private static TaskExecutor2 instance;
    private LinkedList queue = new LinkedList();

    private TaskExecutor2() {
        TaskManager.register(this);
    }

    public static synchronized TaskExecutor2 getInstance() {
        if (instance == null) {
            instance = new TaskExecutor2();
        }
        return instance;
    }

    public void execute(BackgroundTask2 task) {
        enqueue(task);
    }

    public void submit(BackgroundTask2 task) {
        enqueue(task);
    }

    @Override
    public int getMaxWorkers() {
        return 2;
    }

    @Override
    public boolean hasFreeSlot() {
        return true;
    }

    @Override
    protected boolean acceptTask(BackgroundTask2 task) {
        // Locked on the queue because callers add tasks while worker threads remove them, and
        // LinkedList is not thread-safe.
        synchronized (queue) {
            return queue.add(task);
        }
    }

    @Override
    public BackgroundTask2 pollTask() {
        synchronized (queue) {
            // poll gives null when nothing is queued.
            return (BackgroundTask2) queue.poll();
        }
    }
}
