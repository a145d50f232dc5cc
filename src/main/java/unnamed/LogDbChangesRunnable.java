/*
 * Background task that loads all app info into the cache, then applies the given deletions and
 * insertions to the app database, logging each row count.
 */
package unnamed;

import android.os.Process;

import java.util.List;

class LogDbChangesRunnable implements Runnable {
    final InstalledAppCache database;
    final List deletedRows;
    final List insertedRows;

    LogDbChangesRunnable(InstalledAppCache database, List deletedRows, List insertedRows) {
        this.database = database;
        this.deletedRows = deletedRows;
        this.insertedRows = insertedRows;
    }

    @Override
    public void run() {
        // Lowest priority keeps this work behind other threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        database.loadAllAppInfo();
        AppDatabase db = database.openDatabase();
        int count = db.deleteRows(deletedRows);
        Logger.info("SoftManage deleted " + count + " rows");
        count = db.insertRows(insertedRows);
        Logger.info("SoftManage inserted " + count + " rows");
    }
}
