/*
 * Walks owner.updateItems and, for each AppTask, marks it checked only when one of its delta
 * entries carries the checksum that owner reports for the installed package; the matching entry's
 * version code and delta path are then copied onto the task. The iterator is created and advanced
 * only while holding owner.updateRunning. A set pendingRefresh flag restarts the walk from the
 * first entry. After the walk ends, refresh listeners are notified and refreshPending is set.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

class CheckDeltaUpdatesRunnable implements Runnable {
    final InstalledAppCache owner;

    CheckDeltaUpdatesRunnable(InstalledAppCache owner) {
        this.owner = owner;
    }

    public void run() {
        Iterator<Map.Entry<String, AppTask>> itItems = null;
        while (true) {
            Map.Entry<String, AppTask> entry = null;
            synchronized (owner.updateRunning) {
                if (owner.updateItems.size() == 0) {
                    break;
                }

                if (itItems == null) {
                    itItems = owner.updateItems.entrySet().iterator();
                }

                // The flag is cleared before restarting, so one request causes one restart;
                // continue goes back through the null check, which builds a fresh iterator.
                if (owner.pendingRefresh) {
                    owner.pendingRefresh = false;
                    itItems = null;
                    Logger.debug("break to reset the checkDeltaUpdates work ! " + Thread.currentThread().getId());
                    continue;
                }

                if (((Iterator<?>) itItems).hasNext()) {
                    entry = itItems.next();
                } else {
                    break;
                }
            }
            AppTask app = entry.getValue();
            // Reset first, so a task with no delta entries, or with none that match, ends the pass
            // unchecked.
            app.setChecked(false);

            String[][] entries = app.getDeltaEntries();

            if (entries != null) {
                for (String[] deltaEntry : entries) {
                    try {
                        // Each entry is read as checksum, version code, delta path; a short array
                        // or a non-numeric version lands in the catch, and the loop moves on to
                        // the next entry.
                        String deltaChecksum = deltaEntry[0];
                        String appChecksum = owner.getAppChecksum(app.getPackageName());
                        if (appChecksum.equals(deltaChecksum)) {
                            app.setVersionCode(Integer.parseInt(deltaEntry[1]));
                            app.setChecked(true);
                            app.setDeltaPath(deltaEntry[2]);
                            // The first matching entry wins; later entries for the same task are
                            // not looked at.
                            break;
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        }

        owner.notifyRefreshListeners();

        owner.refreshPending = true;
        boolean updateEnabled = SettingsStore.getInstance(owner.context).isKsus();

        if (!updateEnabled) {
            for (Object info : owner.getVisibleUpdates()) {
                if ((owner.context instanceof ActivityContext)) {
                }

            }

        }
    }
}
