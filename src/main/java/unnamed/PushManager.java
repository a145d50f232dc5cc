/*
 * Singleton that coordinates push requests. requestPush first makes sure config is loaded; if it
 * is not, it fetches config in the background and resumes through ConfigReadyCallback.
 * doRequestPush starts MarketService at push level 2, with pushRequested allowing one request at a
 * time, and registers a NetChangePushObserver under "KEY_AD_PUSH". startPush at level 2 refreshes
 * the installed apps' update data and reports success (200) to the observers for the given tag.
 * The observer map is guarded by its own monitor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import anzhi.pad.app.MarketApplication;
import anzhi.pad.app.MarketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushManager {
    private static PushManager instance;

    /**
     * Package-visible so the helper classes can reach ConfigManager and ConfigSyncManager.
     */
    Context context;

    private Map<String, List<PushStatusObserver>> observers;
    /**
     * Set by doRequestPush and cleared by NetChangePushObserver on a mode-2 result.
     */
    AtomicBoolean pushRequested = new AtomicBoolean(false);

    private PushManager(Context context) {
        this.context = context;
        observers = new HashMap<String, List<PushStatusObserver>>();
        
        Intent intent = new Intent(this.context, MarketService.class);
        intent.putExtra("EXTRA_OPT_TYPE", 4);
        intent.putExtra("EXTRA_PUSH_LEVEL", 4);
    }

    public synchronized static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    /**
     * When offline, it returns before notifying anyone. Only level 2 does work, and it reports
     * success as onPushSucceeded(200, 2), which completes a pending NetChangePushObserver when the
     * tag is "KEY_AD_PUSH".
     */
    public synchronized void startPush(String tag, int level) {
        Logger.debug("[start push] The network");
        if (MarketApplication.isOffline()) {
            Logger.warn("[start push] The network is disabled!");
            return;
        }
        switch (level) {
        case 2:
            if (level == 2) {
                InstalledAppCache.getInstance(context).fetchUpdate(false, "-2");
                InstalledAppCache.getInstance(context).refreshWith("-1");
            }
            notifyObservers(tag, level, 200);
            break;
        default:
            break;
        }
    }

    /**
     * Returns false and schedules the config fetch when the version is 0; the callback later calls
     * doRequestPush with the same time. Returns true when the caller can proceed right away.
     */
    private boolean needsConfig(long time) {
        if (ConfigManager.getInstance(context).getConfigVersion() == 0) {
            Logger.info("init config data!");
            Runnable task = new ConfigFetchTask(this);
            Callback callback = new ConfigReadyCallback(this, time);
            TaskExecutor.postWithCallback(task, callback);
            return false;
        }
        return true;
    }

    public void requestPush(long timestamp) {
        if (needsConfig(timestamp)) {
            doRequestPush(timestamp);
        }
    }

    void doRequestPush(long timestamp) {
        int pushFlag = ConfigManager.getInstance(context).getPushFlags();
        if ((pushFlag & 2) != 0) {
        }
        ConfigManager.getInstance(context).shouldRequestPush(timestamp);
        // A push is started only when bit 2 of the push flags is set and ConfigManager agrees for
        // this timestamp.
        if ((ConfigManager.getInstance(context).getPushFlags() & 2) != 0
                && ConfigManager.getInstance(context).shouldRequestPush(timestamp)) {
            // getAndSet claims the request atomically, so a concurrent second call is logged and
            // dropped until the observer clears the flag.
            if (!pushRequested.getAndSet(true)) {
                Intent intent = new Intent(context, MarketService.class);
                intent.putExtra("EXTRA_OPT_TYPE", 4);
                intent.putExtra("EXTRA_PUSH_LEVEL", 2);
                context.startService(intent);
                registerObserver("KEY_AD_PUSH", new NetChangePushObserver(this, timestamp));
            } else {
                Logger.warn("Requesting push data on netchange, ignore this request!");
            }
        }
    }

    /**
     * A null observer is ignored. Lists are created lazily for each tag, and the same observer can
     * be added twice.
     */
    public void registerObserver(String tag, PushStatusObserver observer) {
        synchronized (observers) {
            if (observer != null) {
                List<PushStatusObserver> pushObservers = (List<PushStatusObserver>) observers.get(tag);
                if (pushObservers == null) {
                    pushObservers = new LinkedList<PushStatusObserver>();
                    observers.put(tag, pushObservers);
                }
                pushObservers.add(observer);
            }
        }
    }

    /**
     * An unknown tag only logs a warning.
     */
    public void unregisterObserver(String tag, PushStatusObserver observer) {
        synchronized (observers) {
            List<PushStatusObserver> pushObservers = (List<PushStatusObserver>) observers.get(tag);
            if (pushObservers != null) {
                pushObservers.remove(observer);
            } else {
                Logger.warn("Did not find push observer to unregister!");
            }
        }
    }

    /**
     * A positive accept value goes to onPushSucceeded, anything else to onPushFailed, with params
     * passed as the mode. Java monitors are reentrant, so an observer that calls
     * unregisterObserver inside its callback does not block on the observers lock held here.
     */
    private void notifyObservers(String tag, int params, int accept) {
        synchronized (observers) {
            List<PushStatusObserver> pushObservers = (List<PushStatusObserver>) observers.get(tag);
            if (pushObservers != null) {
                // observers may unregister themselves while being notified
                for (PushStatusObserver observer : new ArrayList<PushStatusObserver>(pushObservers)) {
                    if (accept > 0) {
                        observer.onPushSucceeded(accept, params);
                    } else {
                        observer.onPushFailed(accept, params);
                    }
                }
            } else {
                Logger.warn("Did not find push status observer to notify!");
            }
        }
    }

}
