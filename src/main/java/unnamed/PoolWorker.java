package unnamed;

import android.os.Process;

/**
 * Worker thread that runs tasks polled from a {@link WorkerPool}.
 */
class PoolWorker extends Thread {

    private WorkerPool pool;

    /**
     * Slot in the pool's worker array; -1 for a worker with no pool.
     */
    private final int index;

    private int priority;

    private BackgroundTask2 currentTask = null;

    /**
     * Instantiate a worker bound to a pool, or a free worker when the pool is null.
     */
    public PoolWorker(WorkerPool pool, int index, int priority) {
        this.pool = pool;
        this.index = index;
        this.priority = priority;
    }

    @Override
    public void run() {

        // Set thread priority to background before starting to run the task
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean isFirst = true;
        boolean needToSleep = true;

        while (true) {
            if (pool != null) {

                // Wait while this priority is not allowed to run
                if (priority > TaskManager.allowedPriority) {
                    try {
                        sleep(500L);
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                    }

                    continue;
                }

                currentTask = pool.pollTask();

                // If there is no task on the pool, 
                // delete the reference to it and search among other pools
                if (currentTask == null) {
                    // The slot is released before the pool is dropped, freeing room for the pool's
                    // busy count. After this the worker never binds to a pool again.
                    pool.releaseWorker(index);
                    pool = null;

                    isFirst = true;
                } else {
                    isFirst = false;
                }

            }

            // Always true for a worker created without a pool, and after a bound worker releases
            // its pool.
            if (isFirst) {
                // Checked only while free; a bound worker with tasks never exits here.
                if (TaskManager.shouldWorkerExit()) {
                    break;
                }

                // Search a task among all pools
                currentTask = findTask();
            }

            if (currentTask != null) {
                if (!currentTask.isCancelled()) {
                    currentTask.execute();
                }

                // Any executed task resets the idle check, so the worker waits once more before
                // quitting.
                needToSleep = true;
                continue;
            }

            // 如果连续两次找不到任务，则结束该线程
            if (!needToSleep) {
                break;
            }

            // No task found now, and has found task before
            //   then there may be new tasks coming, so wait for a while...
            try {
                sleep(500L);
            } catch (InterruptedException e) {
                Logger.exception(e);
            }

            // Then check 1 more time again
            needToSleep = false;
        }
        // Balances the increment made in WorkerPool.enqueue when this worker was counted.
        synchronized (TaskManager.class) {
            TaskManager.workerCount--;
            Logger.debug("- worker(" + TaskManager.workerCount + ")");
        }
    }

    /**
     * Search for a task in the pool of all available pools.
     * 
     * @return a pending task if one was found, null otherwise
     */
    private BackgroundTask2 findTask() {

        BackgroundTask2 task = null;

        try {
            for (int i = 0; i < TaskManager.pools.size(); ++i) {
                WorkerPool pool = TaskManager.pools.get(i);

                // Pools above the allowed priority are skipped for now, not removed.
                if (pool.getPriority() > TaskManager.allowedPriority) {
                    continue;
                }

                task = pool.pollTask();

                if (task != null) {
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }

        return task;
    }

    /**
     * @return the current task being executed, or null if there is none.
     */
    public BackgroundTask2 getCurrentTask() {
        return currentTask;
    }
}
