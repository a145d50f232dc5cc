/*
 * Checks what the app sends when broadcasts reach MarketReceiver: a network change pushes the
 * market update check and submits the channel ids, and a removed package is reported.
 * broadcastNetwork and runService play the host by creating the MarketService the receiver
 * started. Each test then waits for the matching request on the test server and reads the newest
 * one through last.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import anzhi.pad.app.MarketReceiver;
import anzhi.pad.app.MarketService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ConfigManager;

/** Broadcasts through MarketReceiver and the MarketService actions they start. */
public class NetworkChangeTest extends MarketTestCase {
    @Test
    public void networkChangePushesMarketAndAppUpdateChecks() {
        // Without a config the push fetches one first; its PUSH_LEVEL has flag 2.
        ConfigManager.getInstance(app).saveConfig(0, 0L, 0L);
        // broadcastNetwork already runs one MarketService start; the next line waits for a second
        // start and runs it too.
        broadcastNetwork(true);
        runService(MarketService.class);
        // The check waits for a notification under this id to be posted before it reads the
        // request.
        waitFor("market update notification", () -> shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-256) != null);
        assertEquals("-2", last("PAD_MARKET_UPDATE").optString("PUSH_INFO"));
    }

    @Test
    public void networkChangeSubmitsChannelIds() {
        // The phone market is installed (without a goapk.ini): both ids are read as empty.
        PackageInfo market = new PackageInfo();
        // A package record with an apk path in the cache dir, registered with Robolectric's
        // package manager so the app finds the package installed.
        market.packageName = "com.goapk.market";
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        market.applicationInfo.sourceDir = app.getCacheDir() + "/market.apk";
        shadowOf(app.getPackageManager()).installPackage(market);
        broadcastNetwork(true);
        // The config's download flag turning on is the sign that the submission has finished.
        waitFor("channel ids submitted", () -> ConfigManager.getInstance(app).isDownloadAllowed());
        JSONObject sent = last("PAD_SUBMIT_CHANNEL");
        // The null default tells a missing field apart from an empty one; both ids must be present
        // and empty.
        assertEquals("", sent.optString("SYS_CHANNEL_ID", null));
        assertEquals("", sent.optString("NONSYS_CHANNEL_ID", null));
    }

    @Test
    public void packageRemovedThroughReceiverIsReported() throws Exception {
        // Handed to the receiver as the host does (Robolectric's merged filter misses package data).
        new MarketReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.quicknotes")));
        // The receiver only starts MarketService, and the report is sent once the service runs.
        runService(MarketService.class);
        waitFor("uninstall report", () -> server.received("PAD_SOFT_INSTALL").stream()
                .anyMatch(r -> "com.example.quicknotes".equals(r.optString("PACKAGE_NAME"))));
        JSONObject sent = last("PAD_SOFT_INSTALL");
        assertEquals(0, sent.getInt("INSTALL_STATE"));
        assertEquals(-1, sent.getLong("ID"));
    }

    private static JSONObject last(String key) {
        List<JSONObject> sent = server.received(key);
        // At least one request with the key must have been received, or get throws.
        return sent.get(sent.size() - 1);
    }

}
