/*
 * Background half of ConfigSyncManager.syncConfig: fetches config with three attempts, records the
 * given timestamp as sync time only on success, then clears syncing whether or not the fetch
 * succeeded, so later requests are accepted.
 */
package unnamed;

class ConfigSyncRunnable implements Runnable {

    final ConfigSyncManager manager;
    final String pkg;
    final long timestamp;

    ConfigSyncRunnable(ConfigSyncManager manager, String pkg, long timestamp) {
        this.manager = manager;
        this.pkg = pkg;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        if (manager.fetchConfig(3, pkg)) {
            ConfigManager.getInstance(manager.context).setSyncTime(timestamp);
        }
        manager.syncing.set(false);
    }
}
