/*
 * Lazily created singleton WorkerPool that registers itself with TaskManager and feeds Runnables,
 * wrapped as RunnableJob, through a FIFO LinkedList. execute builds the job and enqueues it.
 * acceptTask stores only RunnableJob instances, and pollTask hands them back in insertion order.
 */
package unnamed;

import java.util.LinkedList;

public class ParallelTaskExecutor extends WorkerPool {

    private static ParallelTaskExecutor instance;
    private LinkedList queue = new LinkedList();

    private ParallelTaskExecutor() {
        TaskManager.register(this);
    }

    private synchronized static ParallelTaskExecutor spawnWorker() {
        if (instance == null) {
            instance = new ParallelTaskExecutor();
        }
        return instance;
    }

    public static synchronized void execute(Runnable r) {
        execute(r, null);
    }

    public static synchronized void execute(Runnable r, Callback callback) {
        spawnWorker().enqueue(new RunnableJob(r, callback));
    }

    @Override
    public int getMaxWorkers() {
        return 1;
    }

    @Override
    public boolean hasFreeSlot() {
        return false;
    }

    @Override
    protected boolean acceptTask(BackgroundTask2 task) {
        if (task instanceof RunnableJob) {
            synchronized (queue) {
                return queue.add((RunnableJob) task);
            }
        }
        return false;
    }

    @Override
    public BackgroundTask2 pollTask() {
        synchronized (queue) {
            // poll returns null when the queue is empty rather than throwing.
            return (BackgroundTask2) queue.poll();
        }
    }
}
