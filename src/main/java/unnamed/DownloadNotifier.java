/*
 * Singleton that listens to download-manager and installed-app-cache events and turns them into
 * system notifications. Aggregate notifications use fixed negative ids: -254 for downloading, -251
 * for complete, -250 for failed, -255 for app updates and -256 for the market update. Per-app
 * install notifications get small non-negative ids from a counter kept in idMap. Every posted id
 * is tracked in activeIds, which is saved to ConfigManager whenever it changes. Several handlers
 * only refresh a summary if its id is already tracked. Events arrive only after registerListeners
 * has hooked this object into the cache and the download manager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import anzhi.pad.R;
import anzhi.pad.app.DaemonService;
import anzhi.pad.app.MarketReceiver;
import anzhi.pad.app.MarketService;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.MarketUpdateDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadNotifier implements TaskListener, ProgressListener, StatusListener, PackageListener2 {
    /**
     * Created by the first getInstance call; the context passed then is kept for the life of the
     * process.
     */
    private static DownloadNotifier instance;
    private NotificationManager notificationManager;
    /**
     * Static so that MarketNotification can read it. It stays null until the first
     * DownloadNotifier is constructed.
     */
    static Bitmap largeIcon;
    /**
     * Ids currently posted through showNotification. The set is synchronized, and every change is
     * followed by saveActiveIds so the persisted copy matches.
     */
    private Set activeIds;
    /**
     * Maps each id to the MarketNotification posted for it. It is guarded by its own monitor and
     * kept in step with activeIds.
     */
    private SparseArray notificationsById;
    /**
     * The next per-app notification id. It is static and shared, and returns to 0 on
     * resetIdMapping or when it reaches 0xffff.
     */
    private static int notificationIdCounter = 0;
    private Context context;
    /**
     * Maps an app id (a boxed Long) to its Integer notification id, so repeated events for one app
     * reuse one notification.
     */
    private HashMap idMap;
    /**
     * Snapshot of the download manager's ready ids, taken after onTask and onIdsLimit.
     * showDownloadingNotification compares against it to tell a newly started app from one already
     * downloading.
     */
    private List downloadingIds = new ArrayList();

    private DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idMap = new HashMap(8);

        activeIds = Collections.synchronizedSet(new HashSet(8));
        notificationsById = new SparseArray(8);

        // This is the only assignment of largeIcon.
        largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    /**
     * Registers this object as update, package, download and id listener; the callback methods
     * below are reached through these registrations.
     */
    public void registerListeners() {
        InstalledAppCache.getInstance(context).addUpdateListener(this);
        InstalledAppCache.getInstance(context).addPackageListener(this);
        DownloadManager.getInstance(context).addDownloadListener(this);
        DownloadManager.getInstance(context).addIdListener(this);
    }

    /**
     * The notification is stored and the set persisted only when the id is new. Re-posting a
     * tracked id just re-notifies, which replaces the visible notification. An exception from
     * notify is logged and not rethrown.
     */
    private void showNotification(int id, MarketNotification notification) {
        if (activeIds.add(id)) {
            synchronized (notificationsById) {
                notificationsById.put(id, notification);
            }
            ConfigManager.getInstance(context).saveActiveIds(activeIds);
        }
        try {
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Removes the notification from the system first, then forgets it. It persists only if the id
     * was actually tracked.
     */
    public void cancelNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
        if (activeIds.remove(id)) {
            synchronized (notificationsById) {
                notificationsById.remove(id);
            }
            ConfigManager.getInstance(context).saveActiveIds(activeIds);
        }
    }

    /**
     * Unlike cancelNotification, this leaves the system notification visible and only stops
     * tracking it.
     */
    public void removeNotification(int id) {
        if (activeIds.remove(id)) {
            synchronized (notificationsById) {
                notificationsById.remove(id);
            }
            ConfigManager.getInstance(context).saveActiveIds(activeIds);
        }
    }

    /**
     * Cancels every tracked id, then empties both structures and persists the empty set. It does
     * nothing when nothing is tracked.
     */
    private void cancelAllNotifications() {
        if (activeIds.size() > 0) {
            for (Integer id : (Set<Integer>) activeIds) {
                if (notificationManager != null) {
                    notificationManager.cancel(id.intValue());
                }
            }
            activeIds.clear();
            synchronized (notificationsById) {
                notificationsById.clear();
            }
            ConfigManager.getInstance(context).saveActiveIds(activeIds);
        }
    }

    /**
     * Same bookkeeping as cancelAllNotifications, but it leaves the notifications on screen.
     */
    public void clearNotificationState() {
        if (activeIds.size() > 0) {
            activeIds.clear();
            synchronized (notificationsById) {
                notificationsById.clear();
            }
            ConfigManager.getInstance(context).saveActiveIds(activeIds);
        }
    }

    /**
     * Each show method returns without posting anything when these resources are null.
     */
    private Resources getResources() {
        return InstalledAppCache.getInstance(context).getResources();
    }

    /**
     * Gets the notification id associated with a specific app.
     * 
     * @return a stable integer to be used as the notification id
     */
    private synchronized int getNotificationId(long appId) {
        // The method is synchronized and also locks idMap, so it excludes removeIdMapping and
        // resetIdMapping, which lock only idMap. Example: the first two new apps get 0 and 1, and
        // asking again for the first app returns 0. When the counter reaches 0xffff, the id handed
        // out is 0 and the counter is left at 0.
        synchronized (idMap) {
            Integer result = (Integer) idMap.get(appId);
            if (result != null) {
                return result.intValue();
            } else {
                result = Integer.valueOf(notificationIdCounter);
                notificationIdCounter++;
                if (result.intValue() >= 0xffff) {
                    Logger.warn("More than 65535 notification ID for app were dispatched. Is it normal?");
                    result = Integer.valueOf(0);
                    notificationIdCounter = 0;
                }
                idMap.put(appId, result);
                return result.intValue();
            }
        }
    }

    /**
     * The next getNotificationId call for this app allocates a fresh id.
     */
    private void removeIdMapping(long appId) {
        synchronized (idMap) {
            idMap.remove(appId);
        }
    }

    /**
     * Done under the idMap lock so no allocation can interleave between the clear and the counter
     * reset.
     */
    private void resetIdMapping() {
        synchronized (idMap) {
            idMap.clear();
            notificationIdCounter = 0;
        }
    }

    /**
     * Removes everything shown, then forgets all app-to-id mappings so numbering starts again from
     * 0.
     */
    public void resetAll() {
        cancelAllNotifications();
        resetIdMapping();
    }

    /**
     * Uses the progress path with onUpdate false, so a ticker may be shown for a newly started
     * app.
     */
    protected void notifyDownloading(long[] ids) {
        updateProgress(ids, false);
    }

    /**
     * With no ready downloads, the downloading notification -254 is removed. Otherwise only ids[0]
     * is checked against the ready list, and an empty ids array changes nothing. Example: ids {7}
     * with ready [3,7] shows the notification for 7; ids {9} shows it for -1, and
     * showDownloadingNotification never gives -1 a ticker.
     */
    protected void updateProgress(long[] ids, boolean onUpdate) {
        List readyList = DownloadManager.getInstance(context).getReadyIds();
        if (readyList.size() > 0) {
            if (ids.length != 0) {
                for (Long id : (List<Long>) readyList) {
                    if (ids[0] == id) {
                        showDownloadingNotification(ids[0], onUpdate);
                        return;
                    }
                }
                showDownloadingNotification(-1, onUpdate);
            }
        } else {
            cancelNotification(-254);
        }
    }

    /**
     * Keeps only non-null tasks whose status is 1 or 2, removing the others from the returned list
     * in place. The i-- re-examines the index that the next element shifted into. Example: for
     * [a(1), b(4), c(2)], b is removed at i=1, then i returns to 1 and c is checked.
     */
    public List getVisibleTasks() {
        List downloads = DownloadManager.getInstance(context).getAllDownloads();
        for (int i = 0; i < downloads.size(); i++) {
            DownloadTask download = (DownloadTask) downloads.get(i);
            if (download == null || (1 != download.getStatus() && 2 != download.getStatus())) {
                downloads.remove(i);
                i--;
            }
        }
        return downloads;
    }

    /**
     * Fills array[0] with the comma-joined display names and array[1] with the overall percentage,
     * such as "50%". It does nothing unless the array has exactly two slots. Example: sizes 100
     * and 300 with progress 50 and 150 give 200*100/400 = 50. A segmented task also adds size
     * minus segment size to its progress, so the result can pass 100. With no total size the
     * result is "0%".
     */
    private void buildProgressText(CharSequence[] array) {
        if (array != null && array.length == 2) {
            StringBuilder sb1 = new StringBuilder();
            StringBuilder sb = new StringBuilder(4);
            int totalSize = 0;
            int isFirst = 1;
            int progress = 0;
            List downloads = (List) getVisibleTasks();
            for (DownloadTask download : (List<DownloadTask>) downloads) {
                if (download != null) {
                    if (isFirst != 0) {
                        isFirst = 0;
                    } else {
                        sb1.append(',');
                    }
                    sb1.append(download.getDisplayName());
                    totalSize += download.getSize();
                    progress += download.getProgress();
                    if (download.isSegmented()) {
                        progress += download.getSize() - download.getSegmentSize();
                    }
                }
            }
            long percent = 0;
            if (totalSize > 0) {
                percent = (progress * 100L) / totalSize;
            }
            array[0] = sb1.toString();
            sb.append(percent);
            sb.append('%');
            array[1] = sb.toString();
        }
    }

    /**
     * Builds and posts the single aggregate downloading notification under id -254.
     */
    @SuppressWarnings("unchecked")
    private void showDownloadingNotification(long appId, boolean onProgress) {
        Resources resources = getResources();
        if (resources != null) {

            String[] vars = new String[2]; // [cc1,cc2,...], [percentage]
            buildProgressText(vars);
            MarketNotification notification = new MarketNotification();
            notification.icon = R.drawable.ticker_icon;

            // True when appId is not in the last ready-id snapshot. Because the snapshot is
            // refreshed after onTask and onIdsLimit, an app gets a ticker only on the first event
            // that shows it as ready.
            boolean isDownloadingAnotherApp = downloadingIds != null
                    && !downloadingIds.contains(Long.valueOf(appId));
            // Progress updates (onProgress true) and appId -1 or 0 never show a ticker.
            boolean showTicker = appId > 0 && !onProgress && isDownloadingAnotherApp;
            
            if (showTicker) {
                DownloadTask download = DownloadManager.getInstance(context).getDownloadInfo(appId);
                String name = download.getDisplayName();
                notification.tickerText = context.getResources().getString(R.string.notification_downloading_ticker_1, name);
            }else{
                notification.tickerText = null;
            }

            // Tapping goes through MarketService to MainActivity with navigation index 5 and
            // section 0.
            notification.contentIntent = getPendingIntent(5, 0, -254);
            notification.flags |= 0x00000080;

            // Strips the trailing '%' and parses the number, so "50%" gives 50. The value is
            // capped at 100 because segmented progress can push it higher.
            int percent = Integer.parseInt(vars[1].subSequence(0, vars[1].length() - 1).toString());
            if (percent > 100) {
                percent = 100;
            }
            notification.setLatestEventInfo(context, percent
                    + "% " + vars[0], context.getResources().getString(R.string.notification_downloading_ticker), notification.contentIntent);
            // The same notification is used for the foreground service and then tracked under the
            // same id.
            DaemonService.showForeground(-254, notification);
            showNotification(-254, notification);
        }
    }

    /**
     * Wraps a MainActivity intent, carrying the navigation and section indexes, in the service
     * intent built below.
     */
    public PendingIntent getNaviPendingIntent(int navi, int section, int id, String packageName) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_NAVI_INDEX", navi);
        intent.putExtra("EXTRA_SECTION_INDEX", section);
        return getServicePendingIntent(intent, id, packageName);
    }

    public PendingIntent getPendingIntent(int navi, int section, int id) {
        return getNaviPendingIntent(navi, section, id, null);
    }

    /**
     * The action is the current time in milliseconds, so the new Intent does not match an older
     * one and yields a new PendingIntent instead of updating the old one. The notification id is
     * used as the request code. MarketService receives the activity intent as the
     * EXTRA_MAIN_INTENT extra.
     */
    public PendingIntent getServicePendingIntent(Intent mainIntent, int id, String packageName) {
        final Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
        serviceIntent.putExtra("EXTRA_NOTIFICATION_ID", id);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 3);
        serviceIntent.putExtra("EXTRA_INTENT_TYPE", 1);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        return PendingIntent.getService(context, id, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gets the broadcast sent when the notification is cleared.
     * 
     * @return a PendingIntent
     */
    private PendingIntent getClearAllIntent() {
        Intent intent = new Intent("anzhi.pad.action.ACTION_CLEAR_ALL_NOTIFICATIONS");
        intent.setClass(context, MarketReceiver.class);
        // Every notification built here shares request code 1 for its delete intent.
        // FLAG_UPDATE_CURRENT keeps the older one valid, so earlier notifications still send it.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the combined download-complete notification under id -251.
     */
    protected void showDownloadComplete(long[] ids) {
        Resources resources = getResources();
        if (resources != null) {
            String tickerTile = "";
            List downloads = (List) DownloadManager.getInstance(context).getAllDownloads();
            int count = DownloadManager.getInstance(context).countFinished();

            // With more than one finished download, the plural string is formatted with the count.
            // With exactly one, the name of the first task with status 5 is used. With none, the
            // notification is removed.
            if (count > 1) {
                tickerTile = resources.getString(R.string.notification_download_complete_ticker, new Object[] { String.valueOf(count) });
            } else if (count == 1) {
                for (DownloadTask download : (List<DownloadTask>) downloads) {
                    if (download == null) {
                        continue;
                    } else if (download.getStatus() == 5) {
                        tickerTile = download.getDisplayName();
                        break;
                    }
                }
            } else {
                cancelNotification(-251);
                return;
            }

            DownloadTask download = null;
            if (ids.length == 1) {
                download = DownloadManager.getInstance(context).getDownloadInfo(ids[0]);
            }

            String ticker = tickerTile;
            // The ticker names the task only when a single id was passed and that task has status
            // 5; otherwise it reuses tickerTile.
            if (download != null && download.getStatus() == 5) {
                ticker = resources.getString(R.string.notification_download_complete_ticker_1, download.getDisplayName());
            }
            
            int notificationId = -251;

            // The title is the ticker, tickerTile becomes the content title and the complete
            // string becomes the body. Tapping opens navigation 5, and clearing sends the shared
            // clear-all broadcast.
            MarketNotification notification = new MarketNotification(resources, context, R.drawable.ic_launcher, ticker,
                    Integer.valueOf(R.string.notification_download_complete_content), null, tickerTile, null, null, null,
                    Integer.valueOf(R.string.notification_download_complete_content), null,
                    getPendingIntent(5, 0, -251), getClearAllIntent());

            // Auto-cancel removes the notification from the shade when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Logger.debug("Downloaded:" + notification.tickerText);
            showNotification(notificationId, notification);

        }
    }

    /**
     * Failed counterpart of showDownloadComplete. It counts with countFailed, picks the first task
     * with status 4 for the single case, uses id -250, and cancels the notification when the count
     * is 0.
     */
    protected void showDownloadFailed(long[] ids) {
        Resources resources = getResources();
        if (resources != null) {
            String tickerTile = "";
            int count = DownloadManager.getInstance(context).countFailed();
            if (count > 1) {
                tickerTile = resources.getString(R.string.notification_download_failed_ticker, new Object[] { String.valueOf(count) });
            } else if (count == 1) {
                List downloads = (List) DownloadManager.getInstance(context).getAllDownloads();
                for (DownloadTask download : (List<DownloadTask>) downloads) {
                    if (download == null) {
                        continue;
                    } else if (download.getStatus() == 4) {
                        tickerTile = download.getDisplayName();
                        break;
                    }
                }
            } else {
                cancelNotification(-250);
                return;
            }

            DownloadTask download = null;
            if (ids.length == 1) {
                download = DownloadManager.getInstance(context).getDownloadInfo(ids[0]);
            }

            if (download != null && download.getStatus() == 5) {
                resources.getString(R.string.notification_download_failed_ticker_1, download.getDisplayName());
            }

            // Because the title argument is null, the ticker text comes from the failed-content
            // string resource.
            MarketNotification notification = new MarketNotification(resources, context, R.drawable.ic_launcher, null,
                    Integer.valueOf(R.string.notification_download_failed_content), null, tickerTile, null, null, null,
                    Integer.valueOf(R.string.notification_download_failed_content), null,
                    getPendingIntent(5, 0, -250), getClearAllIntent());
            notification.when = System.currentTimeMillis();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            showNotification(-250, notification);
        }
    }

    /**
     * Uses the app's per-app id, so the later installed notification for the same app replaces
     * this one. The content intent wraps an empty Intent, and no auto-cancel flag is set.
     */
    protected void showInstalling(long appId, String info) {
        Resources res = getResources();
        if (res != null) {
            int id = getNotificationId(appId);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0x08000000);
            MarketNotification notification = new MarketNotification(res, context, R.drawable.ic_launcher, null,
                    Integer.valueOf(R.string.notification_install_ing_content), null, info, null, null, null,
                    Integer.valueOf(R.string.notification_install_ing_content), null, pendingIntent, getClearAllIntent());
            notification.when = System.currentTimeMillis();
            showNotification(id, notification);
        }
    }

    /**
     * Tapping launches the installed package. When it has no launch intent, an empty Intent is
     * used instead. Reusing the app's per-app id replaces its installing notification. The ticker
     * is the install-complete string formatted with the label.
     */
    public void showInstalled(long appId, String packageName, String label) {
        Resources resources = getResources();
        if (resources != null) {
            PendingIntent pendingIntent;
            int id = getNotificationId(appId);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent();
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0x08000000);

            MarketNotification notification = new MarketNotification(resources, context, R.drawable.ic_launcher, null,
                    Integer.valueOf(R.string.notification_install_complete_ticker), new Object[] { label }, label, null, null, null,
                    Integer.valueOf(R.string.notification_install_complete_content), null, pendingIntent, getClearAllIntent());
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!packageName.equals(context.getPackageName())) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            showNotification(id, notification);
        }
    }

    /**
     * getNotificationId allocates a new id for an app with no mapping, so cancelling an unknown
     * app uses up a counter value.
     */
    private void cancelById(long appId) {
        cancelNotification(getNotificationId(appId));
    }

    /**
     * Fixed id -256. Tapping opens MarketUpdateDialog.
     */
    public void showUpdateAvailable(String remoteVersion) {
        Resources res = getResources();
        if (res != null) {
            Intent intent = new Intent(context, MarketUpdateDialog.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            MarketNotification notification = new MarketNotification(res, context, R.drawable.ic_launcher, null,
                    Integer.valueOf(R.string.notification_market_update_ticker), null, null, Integer
                            .valueOf(R.string.notification_market_update_ticker), null, null,
                    Integer.valueOf(R.string.notification_market_update_content), null, pendingIntent, getClearAllIntent());
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            showNotification(-256, notification);
        }
    }

    public void cancelUpdateNotification() {
        cancelNotification(-256);
    }

    /**
     * A count of 0 removes notification -255. A ticker is produced only when changed is true,
     * because tickerText stays null and tickerId is set only then. The body is the update-content
     * string formatted with the count, and tapping opens navigation index 6.
     */
    protected void showAppUpdate(int count, boolean changed, String packageName) {
        if (count == 0) {
            cancelNotification(-255);
            return;
        }

        Resources resources = getResources();
        if (resources != null) {
            String tickerText = null;
            Integer tickerId = null;
            Object[] tickerArgs = new Object[] { Integer.valueOf(count) };

            if (changed) {
                tickerId = Integer.valueOf(R.string.notification_app_update_content);
            }
            PendingIntent pendingIntent = getNaviPendingIntent(6, 0, -255, packageName);
            MarketNotification notification = new MarketNotification(resources, context, R.drawable.ic_launcher, tickerText, tickerId,
                    tickerArgs, null, Integer.valueOf(R.string.notification_app_update_ticker), null, null,
                    Integer.valueOf(R.string.notification_app_update_content), new Object[] { Integer.valueOf(count) }, pendingIntent, getClearAllIntent());
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            showNotification(-255, notification);
        }
    }

    public void cancelAppUpdate() {
        cancelNotification(-255);
    }

    /**
     * Cancels every id in ConfigManager's notified list. A SecurityException is caught per id so
     * the loop continues. activeIds is persisted only if the removal changed it.
     */
    public void cancelStaleNotifications() {
        List notifiedIds = ConfigManager.getInstance(context).getNotifiedIds();
        if (notifiedIds != null) {
            for (Integer id : (List<Integer>) notifiedIds) {
                try {
                    if (notificationManager != null) {
                        notificationManager.cancel(id.intValue());
                    }
                } catch (SecurityException e) {
                    Logger.logException(e);
                }
                synchronized (notificationsById) {
                    notificationsById.remove(id.intValue());
                }
            }
            if (activeIds.removeAll(notifiedIds)) {
                ConfigManager.getInstance(context).saveActiveIds(activeIds);
            }
        }
    }

    private void refresh(boolean onProgress) {
        refreshAppUpdate(onProgress, null);
    }

    /**
     * The update count comes from the app cache. The notification is refreshed only while the
     * settings flag isKsus() is true.
     */
    private void refreshAppUpdate(boolean onProgress, String packageName) {
        int count = InstalledAppCache.getInstance(context).getUpdateCount();
        if (SettingsStore.getInstance(context).isKsus()) {
            showAppUpdate(count, onProgress, packageName);
        }
    }

    /**
     * Package changes refresh the update notification without a ticker.
     */
    @Override
    public void onPackageInfo(PackageInfo packageInfo, boolean flag) {
        refresh(false);
    }

    @Override
    public void onPackageName(String string, boolean flag) {
        refresh(false);
    }

    /**
     * Passes changed=true so a ticker is shown, and passes the package name on to the tap intent.
     */
    @Override
    public void onItemChanged(int action, int count, String pkgName) {
        refreshAppUpdate(true, pkgName);
    }

    /**
     * Refreshes only when the update notification is already tracked, so a count change alone
     * never creates it.
     */
    @Override
    public void onDownloadCountChanged(int count) {
        if (activeIds.contains(-255)) {
            refresh(false);
        }
    }

    /**
     * The snapshot is taken after notifying, so during the notification this task is still absent
     * from it and can get a ticker once.
     */
    @Override
    public void onTask(DownloadTask task) {
        notifyDownloading(new long[]{task.getId()});
        downloadingIds = DownloadManager.getInstance(context).getReadyIds();
    }

    /**
     * Every type refreshes the progress notification. Type 5 also shows completion and type 4
     * shows failure. Type 1 refreshes failure only if that notification is already tracked.
     */
    @Override
    public void onIdsLimit(long[] ids, int type) {
        switch (type) {
        case 1:
            notifyDownloading(ids);
            if (activeIds.contains(-250)) {
                showDownloadFailed(ids);
            }
            break;
        case 5:
            notifyDownloading(ids);
            showDownloadComplete(ids);
            break;
        case 4:
            notifyDownloading(ids);
            showDownloadFailed(ids);
            break;
        case 2:
            notifyDownloading(ids);
            break;
        case 3:
            notifyDownloading(ids);
            break;
        }
        downloadingIds = DownloadManager.getInstance(context).getReadyIds();
    }

    /**
     * onUpdate true means progress ticks never produce a ticker.
     */
    @Override
    public void onRange(long id, int arg1, int arg2) {
        updateProgress(new long []{id}, true);
    }

    /**
     * Each removed id loses its per-app notification and mapping. Complete and failed summaries
     * are then refreshed only if already shown, which lets a count of 0 cancel them.
     */
    @Override
    public void onIds(long[] ids) {
        for (long id : ids) {
            cancelById(id);
            removeIdMapping(id);
        }
        notifyDownloading(ids);
        if (activeIds.contains(-251)) {
            showDownloadComplete(ids);
        }
        if (activeIds.contains(-250)) {
            showDownloadFailed(ids);
        }
    }
    /**
     * Shows the installing notification under the task's display name. Nothing is shown if the
     * task is unknown.
     */
    @Override
    public void onDone(long id) {
        DownloadTask download = DownloadManager.getInstance(context).getDownloadInfo(id);
        if (download != null) {
            showInstalling(id, download.getDisplayName());
        }
    }

    @Override
    public void onDoneWithFlag(long id, boolean visible) {
        if (!visible) {
            cancelById(id);

            DownloadTask download = DownloadManager.getInstance(context).getDownloadInfo(id);
            if (download != null) {
                String path = download.getChecksum();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(0x10000000);
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onFailed(long id) {

    }

    // Looks up an id of the platform's internal R.id class; 0 if it is not there.
    static int findResourceId(String name) {
        int r = 0;
        try {
            Class c = Class.forName("com.android.internal.R$id");
            try {
                Field f = c.getField(name);
                try {
                    // The field is static, so it is read with a null receiver. Every lookup
                    // failure is swallowed, and callers only ever see 0.
                    r = (Integer) f.get(null);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
            } catch (NoSuchFieldException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        return r;
    }
}
