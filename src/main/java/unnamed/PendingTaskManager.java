/*
 * Singleton holding a task list guarded by the list's own monitor. clearTasks empties the list and
 * starts a TopKeywordsLoader with that same list as its response target. getTasksCopy returns a
 * snapshot taken under the lock.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PendingTaskManager {
    private static PendingTaskManager instance;

    private Context context;
    private List tasks;

    private PendingTaskManager(Context context) {
        tasks = new ArrayList();
        this.context = context;
    }

    public static synchronized PendingTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new PendingTaskManager(context);
        }
        return instance;
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock, and later changes to
     * the shared list do not appear in it.
     */
    public ArrayList getTasksCopy() {
        synchronized (tasks) {
            return new ArrayList(tasks);
        }
    }

    public void clearTasks() {
        synchronized (tasks) {
            tasks.clear();
            TopKeywordsLoader task = new TopKeywordsLoader(context);
            task.setParams(new Object[] {});
            task.setResponseParams(tasks);
            task.execute();
        }
    }

}
