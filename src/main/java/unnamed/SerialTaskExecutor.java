/*
 * Lazily created singleton WorkerPool that registers itself with TaskManager and queues Runnables,
 * wrapped as RunnableTask, in a FIFO LinkedList. acceptTask admits only RunnableTask instances,
 * and pollTask returns them in insertion order. It differs from ParallelTaskExecutor in its job
 * type and in reporting hasFreeSlot as true.
 */
package unnamed;

import java.util.LinkedList;

public class SerialTaskExecutor extends WorkerPool {

    private static SerialTaskExecutor instance;
    private LinkedList queue = new LinkedList();

    private SerialTaskExecutor() {
        TaskManager.register(this);
    }

    private synchronized static SerialTaskExecutor spawnWorker() {
        if (instance == null) {
            instance = new SerialTaskExecutor();
        }
        return instance;
    }

    public static synchronized void execute(Runnable r) {
        execute(r, null);
    }

    public static synchronized void execute(Runnable r, Callback callback) {
        spawnWorker().enqueue(new RunnableTask(r, callback));
    }

    @Override
    public int getMaxWorkers() {
        return 1;
    }

    @Override
    public boolean hasFreeSlot() {
        return true;
    }

    @Override
    protected boolean acceptTask(BackgroundTask2 task) {
        if (task instanceof RunnableTask) {
            synchronized (queue) {
                return queue.add((RunnableTask) task);
            }
        }
        return false;
    }

    @Override
    public BackgroundTask2 pollTask() {
        synchronized (queue) {
            // poll returns null when no task is waiting.
            return (BackgroundTask2) queue.poll();
        }
    }

}
