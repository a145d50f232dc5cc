/*
 * Runnable that PushManager posts when no config has been loaded. It checks again that the config
 * version is still 0 and, if so, asks ConfigSyncManager to fetch config with the arguments 3 and
 * "-2". Otherwise it does nothing.
 */
package unnamed;

class ConfigFetchTask implements Runnable {
    final PushManager manager;

    ConfigFetchTask(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (ConfigManager.getInstance(manager.context).getConfigVersion() == 0) {
            Logger.info("start to get config data!");
            ConfigSyncManager.getInstance(manager.context).fetchConfig(3, "-2");
        }
    }
}
