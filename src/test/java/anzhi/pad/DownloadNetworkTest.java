/*
 * Follows one throttled download through a lost and then regained network. The download starts
 * from an app detail, and DaemonService is run by hand. The network broadcasts pause it, then let
 * it finish at full speed while a config sync goes out. The completion notification's intent is
 * then sent, and the queued MarketService starts are replayed until MainActivity is started with
 * the Downloads tab index.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import anzhi.pad.app.DaemonService;
import anzhi.pad.app.MarketService;
import anzhi.pad.ui.AppDetailActivity;
import anzhi.pad.ui.MainActivity;


import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppInfo;
import unnamed.ConfigManager;
import unnamed.DownloadManager;

/** A network change during a download (in a JVM of its own: the config sync must be due and idle). */
public class DownloadNetworkTest extends MarketTestCase {
    @Test
    public void networkChangeThroughReceiverPausesAndResumesDownloadAndSyncsConfig() throws Exception {
        AppInfo info = detail(102, "com.example.filekeeper");
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("EXTRA_DATA", info)).setup().get();
        DownloadManager manager = DownloadManager.getInstance(app);
        // A nonzero rate slows the transfer so the pause lands mid-file. finally sets it back to 0
        // so later tests run at full speed.
        server.setRate(64);
        try {
            manager.download(activity, info);
            runService(DaemonService.class);
            waitFor("some bytes", () -> manager.getDownloadInfo(102).getProgress() > 100);
            broadcastNetwork(false);
            // The wait needs both state 3 and no active task, so the worker has really stopped.
            waitFor("paused", () -> stateOf(manager, 102) == 3 && manager.getActiveCount() == 0);
            server.setRate(0);
            int syncs = server.received("PAD_CONFIG_SYNC").size();
            broadcastNetwork(true);
            // Resuming starts the service again, and it has to be run by hand once more.
            runService(DaemonService.class);
            waitFor("download finished", () -> stateOf(manager, 102) == 5);
            waitFor("config sync", () -> server.received("PAD_CONFIG_SYNC").size() > syncs);
            waitFor("config fetched", () -> !ConfigManager.getInstance(app).isConfigDue(System.currentTimeMillis()));
            // Tapping the completion notification goes through MarketService to the Downloads tab.
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("completion notification", () -> shadowOf(notifications).getNotification(-251) != null);
            shadowOf(notifications).getNotification(-251).contentIntent.send();
            // (the push the network change asked for is queued before the click)
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(MarketService.class, next).create().startCommand(0, 1);
            }
            // (the installer that auto-install opened comes first)
            Intent[] main = new Intent[1];
            // Each poll discards activities started before MainActivity until its intent turns up.
            waitFor("Downloads tab", () -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    main[0] = next;
                }
                return main[0] != null;
            });
            // The default of 0 makes a missing extra fail against index 5.
            assertEquals(5, main[0].getIntExtra("EXTRA_NAVI_INDEX", 0));
        } finally {
            server.setRate(0);
        }
    }
}
