/*
 * Singleton registry mapping task ids to DownloadTask objects, guarded by the map's own monitor.
 * Registering an id not yet present stores the task and starts a RetryRequest for it. Registering
 * a present id does nothing, so it starts no second RetryRequest.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskRegistry {
    private static DownloadTaskRegistry instance;

    private Context context;

    private Map registry;

    private int counter;

    private DownloadTaskRegistry(Context context) {
        registry = new HashMap();
        counter = 0;
        this.context = context;
    }

    public static synchronized DownloadTaskRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskRegistry(context);
        }
        return instance;
    }

    public void register(DownloadTask download) {
        Map map = registry;
        synchronized (map) {
            // The check and the put happen under one lock, so two threads registering the same id
            // start only one RetryRequest.
            if (!registry.containsKey(download.getId())) {
                registry.put(download.getId(), download);
                RetryRequest retry = new RetryRequest(this,context,download );
                retry.execute();
            }
        }
    }

    public void unregister(long id) {
        synchronized (registry) {
            registry.remove(id);
        }
    }

    public DownloadTask get(long id) {
        synchronized (registry) {
            return (DownloadTask) registry.get(id);
        }
    }
}
