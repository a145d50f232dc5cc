/*
 * On completion, clears the cache's running refresh task while holding the updateRunning lock. If
 * another refresh was requested in the meantime, it clears that request and schedules a new
 * refresh.
 */
package unnamed;

class DeltaUpdateResetCallback implements Callback {
    final InstalledAppCache owner;

    DeltaUpdateResetCallback(InstalledAppCache owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // Holding this lock makes clearing the task and checking pendingRefresh one step for any
        // code that synchronizes on the same object.
        synchronized (owner.updateRunning) {
            owner.refreshTask = null;
            if (owner.pendingRefresh) {
                owner.pendingRefresh = false;
                Logger.d((new StringBuilder())
                        .append("break to reset the checkDeltaUpdates work ! ")
                        .append(Thread.currentThread().getId())
                        .toString());
                owner.scheduleRefresh();
            }
        }
    }
}
