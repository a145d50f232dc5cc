package unnamed;

/**
 * A pool responsible of its own list of {@link PoolWorker}.
 */
public abstract class WorkerPool {

    // Workers lists
    private final PoolWorker[] workers = new PoolWorker[getMaxWorkers() * 2];

    // Number of workers currently bound to this pool
    private Integer busyCount = 0;

    /**
     * Lowest slot that may be empty; releaseWorker only lowers it.
     */
    private int nextFreeIndex = 0;

    /**
     * Get maximum degree of parallelism allowed by this pool.
     * 
     * @return maximum degree of parallelism allowed by this pool
     */
    // 返回最大并发线程数
    public abstract int getMaxWorkers();

    public int getPriority() {
        // Compared against TaskManager.allowedPriority; a larger value runs only when that
        // threshold allows it.
        return 10;
    }
    
    /**
     * Check if this pool accepts to enqueue a specific task.
     * 
     * @return true if the pool can accept a new task
     */
    //  判断是否可以接受新任务。
    protected abstract boolean acceptTask(BackgroundTask2 task);

    /**
     * @return true if there is at least one free slot for a worker thread
     */
    public abstract boolean hasFreeSlot();

    /**
     * Gets the pending task in the pool.
     * <p>
     * This method also poll the pool that can be viewed as a queue.
     * 
     * @return the pending task or null if there is no task pending
     */
    public abstract BackgroundTask2 pollTask();

    /**
     * Adds a task to the pool.
     * 
     * @param task the task to add
     * @return true if the task was accepted
     */
    public final boolean enqueue(final BackgroundTask2 task) {
        // A refused task spawns no worker and changes no counter.
        boolean accepted = acceptTask(task);

        if (accepted) {

            int reason = 0;

            // Only one thread at a time updates the worker counters
            synchronized (workers) {
                // busyCount is guarded by the lock on workers, the same lock releaseWorker takes.
                if (busyCount < getMaxWorkers()) {
                    busyCount++;
                    synchronized (TaskManager.class) {
                        TaskManager.workerCount++;
                    }

                    reason = REASON_ALL;
                    Logger.debug("+ worker(" + TaskManager.workerCount + ") in "
                            + this + "(" + busyCount + ")");

                } else {

                    if (hasFreeSlot()) {

                        synchronized (TaskManager.class) {
                            // The global cap of 9 applies only to workers without a pool; bound
                            // workers are limited by getMaxWorkers().
                            if (TaskManager.workerCount < 9) {
                                TaskManager.workerCount++;

                                reason = REASON_SPAWN;
                                Logger.debug("+ worker(" + TaskManager.workerCount + ") in FREE");
                            }
                        }

                    }

                }

            }

            // Threads are started after the lock is released.
            switch (reason) {
                case REASON_ALL:
                    // Spawn a new worker bound to this pool
                    spawnWorker();
                    break;
                case REASON_SPAWN:
                    // This worker has no slot and searches every pool for work.
                    new PoolWorker(null, -1, getPriority()).start();
                    break;
            }
        }
        return accepted;
    }
    
    /**
     * Only tasks currently held by this pool's bound workers are seen. Queued tasks and tasks run
     * by workers without a pool are untouched. With cancelAll false, the method stops at the first
     * match.
     */
    public boolean cancelMatching(boolean cancelAll, Object... args) {
        boolean oneCancelled = false;
        
        for (PoolWorker worker : workers) {
            if (worker != null) {

                BackgroundTask2 task = worker.getCurrentTask();
                
                if (task != null) {
                    if (task.acceptArgs(args)) {
                        task.cancel();
                        oneCancelled = true;
                        
                        if (!cancelAll) {
                            break;
                        }
                    }
                }
            }
        }
        
        return oneCancelled;
    }

    private static final int REASON_ALL = 1;
    private static final int REASON_SPAWN = 2;
    
    // 新建一个线程来处理任务
    private boolean spawnWorker() {
        boolean spawned = false;
        PoolWorker worker = null;

        synchronized (workers) {
            // Returns false when every slot up to twice getMaxWorkers() is taken.
            if (nextFreeIndex < workers.length) {
                spawned = true;

                // Create new worker
                worker = new PoolWorker(this, nextFreeIndex, getPriority());
                workers[nextFreeIndex] = worker;

                // Seek for next free slot, in order to avoid full vector check on spawn
                do {
                    nextFreeIndex++;
                } while (nextFreeIndex < workers.length && workers[nextFreeIndex] != null);
            }
        }

        if (worker != null) {
            worker.start();
        }

        return spawned;
    }

    // 释放线程时调用
    boolean releaseWorker(final int index) {

        boolean released = false;

        synchronized (workers) {

            // An already-cleared or out-of-range index changes nothing, so a repeated release
            // cannot decrement busyCount twice.
            if ((index < workers.length) && (workers[index] != null)) {
                released = true;

                workers[index] = null;

                // Update next free slot info
                nextFreeIndex = Math.min(nextFreeIndex, index);

                // Update busy counter
                busyCount--;

                Logger.debug("  worker " + index + " turn FREE");
            }
        }

        return released;
    }

}
