package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of every {@link WorkerPool}; free {@link PoolWorker}s search these pools for work.
 */
final class TaskManager {

    // Pools whose priority is above this value are not served for now
    static int allowedPriority = 10;

    static final List<WorkerPool> pools = new ArrayList<WorkerPool>();

    // Number of running workers, bound or free; updated under the lock on TaskManager.class
    static Integer workerCount = 0;

    private TaskManager() {
    }

    static synchronized void register(WorkerPool pool) {
        if (!pools.contains(pool)) {
            pools.add(pool);
        }
    }

    /**
     * A free worker quits when there are more workers than the global cap of 9.
     */
    static boolean shouldWorkerExit() {
        return workerCount > 9;
    }
}
