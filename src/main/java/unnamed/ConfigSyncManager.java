/*
 * Process-wide singleton that pulls config metadata from the server and saves it through
 * ConfigManager. syncConfig lets one sync run at a time by setting the syncing flag and posting a
 * ConfigSyncRunnable, which clears the flag afterwards. fetchConfig retries the request and parses
 * a three-part response.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigSyncManager {

    private static ConfigSyncManager instance;
    Context context;
    /**
     * Set by syncConfig and cleared by ConfigSyncRunnable; while it is true, new sync requests are
     * dropped.
     */
    AtomicBoolean syncing = new AtomicBoolean(false);

    private ConfigSyncManager(Context context) {
        this.context = context;
    }

    public synchronized static ConfigSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigSyncManager(context);
        }
        return instance;
    }

    public boolean waitForNetwork(int retry) {
        // Tries ConfigRequest up to retry times and stops at the first result above zero; a zero
        // or negative retry returns false without sending any request.
        while (retry-- > 0) {
            if (new ConfigRequest(context).execute() > 0) {
                return true;
            }
        }
        return false;
    }

    public void syncConfig(long aid, String pkg) {

        if (syncing.getAndSet(true)) {

            Logger.d("Synchronizing config on netchange, ignore this request!");
            return;
        }

        TaskExecutor.post(new ConfigSyncRunnable(this, pkg, aid));
    }

    public boolean fetchConfig(int retry, String pkg) {

        while (retry-->0) {
            String[] response = new String[3];
            int respCode = new ConfigSyncRequest(context, pkg)
                    .setResponseParams(response)
                    .execute();
            if (200 == respCode) {
                try {
                    long time = Long.parseLong(response[1]);
                    if (ConfigManager.getInstance(context).getConfigTime() < time) {
                        // retry has already been decremented here, so fetchConfig(3) passes 2 on
                        // its first pass; the result is ignored.
                        waitForNetwork(retry);
                    }
                    int version = Integer.parseInt(response[0]);
                    long length = Long.parseLong(response[2]);
                    ConfigManager.getInstance(context).saveConfig(version, time, length);
                    return true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return false;

    }

}
