/*
 * Handles broadcast events and service commands: package installs and removals, storage changes,
 * connectivity changes and notification taps. The static methods let outside code forward an event
 * to a given service instance's private handlers, while start intents run one at a time through
 * SerialTaskExecutor. On reconnect the handler notifies DownloadManager, ConfigSyncManager,
 * PushManager, the registered SplashManager and the current ActivityContext. It may then post a
 * ChannelIdTask when downloads are disallowed or when the cached signatures no longer match.
 */
package anzhi.pad.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;

import unnamed.ActivityContext;
import unnamed.ChannelIdTask;
import unnamed.ConfigManager;
import unnamed.ConfigSyncManager;
import unnamed.DownloadManager;
import unnamed.DownloadNotifier;
import unnamed.InstalledAppCache;
import unnamed.Logger;
import unnamed.PushManager;
import unnamed.SerialTaskExecutor;
import unnamed.ServiceAction;
import unnamed.ServiceStopper;
import unnamed.SplashManager;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.SubmitChannelRequest;
import unnamed.TaskExecutor;

public class MarketService extends Service
{

    /**
     * Static entry points that deliver an event to the matching private handler of the given
     * service instance.
     */
    public static void onPackageEvent(MarketService service, Context ctx, Intent intent)
    {
        service.handlePackageChange(ctx, intent);
    }

    public static void onConnectivityEvent(MarketService service, Context ctx, Intent intent)
    {
        service.handleConnectivityChange(ctx, intent);
    }

    public static void onNotificationEvent(MarketService service, Context ctx, Intent intent)
    {
        service.handleNotificationIntent(ctx, intent);
    }

    public MarketService()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent == null)
        {
            // A null intent carries no command, so this start request is released right away.
            stopSelf(startId);
        }
        else
        {
            Intent in = intent.getParcelableExtra("EXTRA_INTENT");
            // Missing extras default to zero for both the operation type and the push level.
            int opt = intent.getIntExtra("EXTRA_OPT_TYPE", 0);
            int level = intent.getIntExtra("EXTRA_PUSH_LEVEL", 0);
            ServiceAction action = new ServiceAction(this, opt, in, intent, level);
            ServiceStopper stopper = new ServiceStopper(this, startId);
            // The stopper is bound to this startId and is handed to the executor together with the
            // action.
            SerialTaskExecutor.execute(action, stopper);
        }
    }

    private void handlePackageChange(Context ctx, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("action " + action);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED))
        {
            String packageName = stripPackagePrefix(intent.getDataString());
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // A replaced package is skipped here because the removal broadcast with
            // EXTRA_REPLACING already re-adds it. An update therefore refreshes the cache entry
            // only once.
            if (!replacing)
            {
                InstalledAppCache.getInstance(ctx).addPackage(packageName, replacing);
            }
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            String packageName = stripPackagePrefix(intent.getDataString());
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // When replacing, the entry is removed and re-added in one step, so it reflects the
            // new version.
            InstalledAppCache.getInstance(ctx).removePackage(packageName, replacing);
            if (replacing)
            {
                InstalledAppCache.getInstance(ctx).addPackage(packageName, replacing);
            }
        }
        else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE))
        {
            String[] packages = intent
                .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // Apps on external storage arrive as a list and are added or removed asynchronously.
            InstalledAppCache.getInstance(ctx).addPackagesAsync(packages);
        }
        else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE))
        {
            String[] packages = intent
                .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            InstalledAppCache.getInstance(ctx).removePackagesAsync(packages);
        }
        else if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
        {
            // Storage paths are recomputed when media is mounted, while an unmount only has
            // DownloadManager check the card.
            StoragePaths.init(ctx);
        }
        else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
        {
            DownloadManager.getInstance(ctx).checkSdCard();
        }
        else if (action.equals("anzhi.pad.action.ACTION_CLEAR_ALL_NOTIFICATIONS"))
        {
            DownloadNotifier.getInstance(ctx).clearNotificationState();
        }

    }

    // Strips the "package:" scheme from an intent data string; returns null when the prefix is absent.
    private String stripPackagePrefix(String packageName)
    {
        // For "package:com.example" the prefix is found at index 0, i becomes 8, and "com.example"
        // is returned. For a bare "package:" i equals the length, so the input comes back
        // unchanged. Null or empty input is also returned as is.
        String result = packageName;
        if (!StringUtils.isEmpty(packageName))
        {
            String prefix = "package:";
            int len = prefix.length();
            int i = packageName.indexOf(prefix);
            if (i != -1)
            {
                i += len;
                if (i >= len && i < packageName.length())
                {
                    result = packageName.substring(i);
                }
            }
            else
            {
                result = null;
            }
        }
        return result;
    }

    private void handleConnectivityChange(Context ctx, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("action " + action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            NetworkInfo info = intent.getParcelableExtra("networkInfo");
            if (info != null)
            {
                // Losing the connection restarts all downloads and, if an activity is current,
                // notifies it with code 1.
                if (!info.isConnected())
                {
                    DownloadManager.getInstance(ctx).restartAll();
                    ActivityContext ac = ActivityContext.getCurrent();
                    if (ac != null)
                    {
                        ac.notifyDisconnected(1);
                    }
                }
                else
                {
                    // The switching flag is cleared before the cache refresh, so each switch
                    // causes a single refresh.
                    if (((MarketApplication) ctx.getApplicationContext())
                        .getNetworkSwitching())
                    {
                        ((MarketApplication) ctx.getApplicationContext())
                            .setNetworkSwitching(false);
                        InstalledAppCache.getInstance(ctx).refreshAll();
                    }
                    ActivityContext activityContext = ActivityContext.getCurrent();
                    if (activityContext != null)
                    {
                        activityContext
                            .notifyConnected(1);
                    }
                    Logger.debug("change to the connected state!");
                    long now = System.currentTimeMillis();
                    Context context = ctx;

                    String pushInfo = null;

                    // The bit with value 2 in the network flags gates the "-2" push marker. For
                    // example, flags 3 give 3 & 2 = 2, so pushInfo becomes "-2" if a sync is due;
                    // flags 1 give 0, so pushInfo stays null.
                    if ((ConfigManager.getInstance(context).getNetworkFlags() & 2) != 0
                        && ConfigManager.getInstance(context).isSyncDue(now))
                    {
                        pushInfo = "-2";
                    }
                    Logger.debug("syncConfig pushInfo " + (pushInfo == null ? "null" : pushInfo));
                    // Config sync runs only when it is due and receives the same timestamp, while
                    // a push request is made on every reconnect.
                    if (ConfigManager.getInstance(ctx).isConfigDue(now))
                    {
                        ConfigSyncManager.getInstance(ctx).syncConfig(now, pushInfo);
                    }
                    PushManager.getInstance(ctx).requestPush(now);

                    if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        SplashManager mgr = MarketApplication.getInstance().getSyncTask();
                        if (mgr != null)
                        {
                            mgr.scheduleRefresh();
                        }
                    }

                    // A refresh is scheduled whenever a SplashManager has been registered with the
                    // application.
                    SplashManager mgr = MarketApplication.getInstance().getSyncTask();
                    if (mgr != null)
                    {
                        mgr.scheduleRefresh();
                    }

                    Logger.verbose(info.getTypeName() + " " + info.getState().name());
                    if (info.getState() == NetworkInfo.State.DISCONNECTED
                        || info.getState() == NetworkInfo.State.SUSPENDED)
                    {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI)
                        {
                            DownloadManager.getInstance(ctx).restartAll();
                        }
                    }
                    else if (info.getState() == NetworkInfo.State.CONNECTED)
                    {
                        // On Wi-Fi, paused downloads resume silently. On mobile data they also
                        // resume, and if at least one did and an activity is current, a dialog
                        // asks the user to confirm transferring without WLAN.
                        if (info.getType() == ConnectivityManager.TYPE_WIFI)
                        {
                            DownloadManager.getInstance(ctx).startAllPaused();
                        }
                        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                        {
                            if (DownloadManager.getInstance(ctx).startAllPaused() > 0
                                && activityContext != null)
                            {
                                activityContext
                                    .showDialog(R.string.dlg_no_wlan_flow_confirm, 0);
                            }
                        }
                    }

                    // A channel sync is triggered if downloads are not allowed or if the stored
                    // signatures no longer match the preloaded ids.
                    if (!ConfigManager.getInstance(ctx).isDownloadAllowed())
                    {
                        triggerSync(ctx);
                    }
                    else if (!matchesCachedNetwork(ctx))
                    {
                        triggerSync(ctx);
                    }
                }
            }
        }
    }

    private boolean matchesCachedNetwork(Context ctx)
    {
        // True only when the reader yields exactly two ids and both stored signatures equal them
        // in order. A null value or a different count yields false and therefore triggers a sync.
        boolean matches = false;
        String sig1 = ConfigManager.getInstance(ctx).getLastSignature1();
        String sig2 = ConfigManager.getInstance(ctx).getLastSignature2();
        String[] sigs = MarketApplication.getInstance().getPreloadedApps();
        if (sigs != null && sigs.length == 2)
        {
            if (sig1 != null && sig2 != null)
            {
                if (sig1.equals(sigs[0]) && sig2.equals(sigs[1]))
                {
                    matches = true;
                }
            }
        }
        return matches;
    }

    private void triggerSync(Context ctx)
    {
        // The shared flag is set before posting, so later events see a submission in progress and
        // skip it. Nothing in this class clears the flag.
        if (!SubmitChannelRequest.submitting.get())
        {
            SubmitChannelRequest.submitting.set(true);
            TaskExecutor.post(new ChannelIdTask(this, ctx));
        }
    }

    private void handleNotificationIntent(Context ctx, Intent intent)
    {
        // The notification id defaults to 0, and the notification is removed before any launch.
        int id = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
        DownloadNotifier.getInstance(ctx).removeNotification(id);
        int type = intent.getIntExtra("EXTRA_INTENT_TYPE", 0);
        // Only type 1 opens MainActivity with the wrapped intent; any other type just dismisses
        // the notification.
        if (type == 1)
        {
            Intent mainIntent = intent.getParcelableExtra("EXTRA_MAIN_INTENT");
            MainActivity.launchIntent(ctx, mainIntent);
        }
    }

}
