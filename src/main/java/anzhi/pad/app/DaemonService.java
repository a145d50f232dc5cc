/*
 * Runs download tasks in a background service and lets other code promote that service to the
 * foreground. Each start intent carries an app id, which is resolved to a DownloadTask through
 * DownloadManager and queued as a DownloadThread. onCreate publishes the live instance in a static
 * field and re-arms the foreground flag. showForeground uses that instance at most once per
 * creation, and onDestroy undoes the foreground state before clearing the instance.
 */
package anzhi.pad.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import unnamed.DownloadManager;
import unnamed.DownloadThread;
import unnamed.DownloadTask;
import unnamed.Logger;
import unnamed.ReflectUtil;
import unnamed.StopServiceCallback;
import unnamed.TaskQueue;

public class DaemonService extends Service
{
    /**
     * Static handle read by showForeground and removeForeground. It is null before onCreate and
     * after onDestroy, and while it is null both methods do nothing.
     */
    private static DaemonService instance = null;

    /**
     * showForeground clears this after its first request, so later calls do nothing until the
     * service is created again.
     */
    private static boolean foregroundActive = true;

    public DaemonService()
    {
        super();
    }

    private static synchronized void setInstance(DaemonService instance)
    {
        DaemonService.instance = instance;
    }

    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent != null)
        {
            // -1 is the default for a missing extra, so a start intent without an app id is
            // dropped.
            long appId = intent.getLongExtra("EXTRA_DOWNLOAD_APP_ID", -1);
            if (appId == -1)
            {
                Logger.error("Download Service appId is null return !!");
                return;
            }
            DownloadTask dInfo = DownloadManager.getInstance(this).getDownloadInfo(
                appId);
            if (dInfo == null)
            {
                Logger.error("Download Service dInfo is null return !!");
                return;
            }
            // DownloadManager receives the thread's callbacks, and the completion listener is
            // built with this startId, so it is tied to this particular start request.
            DownloadThread d = new DownloadThread(this, dInfo);
            d.setCallback(DownloadManager.getInstance(this));
            StopServiceCallback callback = new StopServiceCallback(this, startId);
            d.setCompletionListener(callback);
            TaskQueue.add(d);
        }
    }

    // Foreground APIs are called through reflection so that older platforms still work.
    public static void showForeground(int id, Notification notification)
    {
        if (DaemonService.instance != null)
        {
            if (DaemonService.foregroundActive)
            {
                // API level 5 introduced startForeground. Older levels only have
                // setForeground(boolean), which takes no notification, so id and notification are
                // ignored there.
                if (Build.VERSION.SDK_INT >= 5)
                {
                    ReflectUtil.invokeMethod(Void.class, Service.class, "startForeground",
                        new Class[] { int.class, Notification.class }, DaemonService.instance,
                        new Object[] { id, notification });
                    DaemonService.foregroundActive = false;
                }
                else
                {
                    ReflectUtil.invokeMethod(Void.class, Service.class, "setForeground",
                        new Class[] { boolean.class }, DaemonService.instance,
                        new Object[] { true });
                    DaemonService.foregroundActive = false;
                }
            }
        }
    }

    /**
     * On newer levels stopForeground(true) also removes the notification that startForeground
     * posted.
     */
    private void removeForeground()
    {
        if (DaemonService.instance != null)
        {
            if (Build.VERSION.SDK_INT >= 5)
            {
                ReflectUtil.invokeMethod(Void.class, Service.class, "stopForeground",
                    new Class[] { boolean.class }, DaemonService.instance,
                    new Object[] { true });
            }
            else
            {
                ReflectUtil.invokeMethod(Void.class, Service.class, "setForeground",
                    new Class[] { boolean.class }, DaemonService.instance,
                    new Object[] { false });
            }
        }
    }

    @Override
    public void onCreate()
    {
        // Setting the instance and re-arming the flag here lets each new service object go
        // foreground once.
        DaemonService.setInstance(this);
        DaemonService.foregroundActive = true;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Runs before the instance is cleared, because removeForeground does nothing once the
        // instance is null.
        removeForeground();
        DaemonService.setInstance(null);
        super.onDestroy();
    }
}
