/*
 * Starts the app through SplashActivity against the stub server and checks what start-up fetches
 * and sends: the stored config, splash logos saved under the screen dir and chosen by time window,
 * a crash from an earlier run reported and then marked uploaded, and ROM info posted once per
 * process. start() launches the splash screen and waits until it starts the next activity; last()
 * returns the newest request body the server received under a key. Tests that change the server's
 * data restore it in a finally block, so later tests see the original.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import anzhi.pad.app.MarketApplication;
import anzhi.pad.ui.SplashActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ConfigManager;
import unnamed.CrashHandler;
import unnamed.InitRunnable;
import unnamed.InstalledAppCache;
import unnamed.SplashManager;
import unnamed.StoragePaths;

/** What the app fetches and reports when it starts: config, splash logos, crash and ROM reports. */
public class StartReportsTest extends MarketTestCase {
    @Test
    public void configIsStoredAndRead() {
        ConfigManager config = ConfigManager.getInstance(app);
        // The stored page size is zeroed first so the wait means something: it can only become 20
        // once this start's config reply is saved.
        config.setSoftUpdatePageSize(0);
        start();
        waitFor("config", () -> config.getUpdatePageSize() == 20);
        String base = "http://127.0.0.1:" + server.port();
        assertEquals(base, config.getHosts()[0]);
        assertEquals(3600, config.getSplashInterval());
        assertEquals(base + "/page/terms", config.getTermsUrl());
        assertEquals(base + "/page/about", config.getAboutUrl());
        assertTrue(config.isDowngradeCheckEnabled());
        assertTrue(InstalledAppCache.getInstance(app).canUpdate());
    }

    @Test
    public void splashLogoFromServerIsShownAtNextStart() {
        start();
        // A stored logo is named by its URL's String.hashCode appended directly to the screen dir
        // path.
        File logo = new File(StoragePaths.getScreenDirPath()
                + ("http://127.0.0.1:" + server.port() + "/img/splash/default.png").hashCode());
        waitFor("splash logo file", logo::exists);
        SplashActivity next = start();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) next.findViewById(R.id.splash_image)).getDrawable();
        // The second start reads the stored logo, and the image it shows must be the downloaded
        // one, 480 pixels wide.
        assertEquals(480, shown.getBitmap().getWidth());
    }

    @Test
    public void splashOutsideItsTimeWindowIsNotShown() {
        start();
        File logo = new File(StoragePaths.getScreenDirPath()
                + ("http://127.0.0.1:" + server.port() + "/img/splash/summer-2021.png").hashCode());
        waitFor("summer logo file", logo::exists);
        // 2019 lies before every window; 2021-07-01 lies in summer-2021's (and default's).
        assertNull(MarketApplication.getInstance().getSyncTask().loadSplash(1546300800000L));
        assertNotNull(MarketApplication.getInstance().getSyncTask().loadSplash(1625140800000L));
    }

    @Test
    public void splashRefreshWithoutLogosRemovesTheStoredOnes() throws Exception {
        start();
        File logo = new File(StoragePaths.getScreenDirPath()
                + ("http://127.0.0.1:" + server.port() + "/img/splash/default.png").hashCode());
        waitFor("splash logo file", logo::exists);
        // Waits until no splash manager thread is still running, so the earlier logo work is done
        // before the server data changes.
        waitUntilNoThreadIn(SplashManager.class);
        JSONArray logos = server.data().getJSONArray("splash");
        // An empty splash list makes the next start's refresh delete the logo stored before.
        server.data().put("splash", new JSONArray());
        try {
            start();
            waitFor("stored logo removed", () -> !logo.exists());
        } finally {
            server.data().put("splash", logos);
        }
    }

    @Test
    public void crashIsReportedAtNextStart() throws Exception {
        // The exception on a plain thread goes uncaught, and the next start reports it; join makes
        // sure the thread has ended before start runs.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("background boom");
        });
        crashing.start();
        crashing.join();
        start();
        waitFor("crash report", () -> server.received("PAD_EXCEPTIONS").stream()
                .anyMatch(r -> r.optString("EXCEPTION").contains("background boom")));
        JSONObject sent = last("PAD_EXCEPTIONS");
        assertTrue(sent.has("ROMVERSION"));
        // Marked uploaded, so the next start sends it no more.
        waitFor("crash marked uploaded", () -> CrashHandler.getSavedSn(app) == null);
    }

    @Test
    public void romInfoIsSentOncePerProcess() throws Exception {
        // getBoolean(null) works only on a static field; the test reads and clears serverReachable
        // by reflection so this start behaves as the first in a process.
        java.lang.reflect.Field sent = SplashActivity.class.getDeclaredField("serverReachable");
        sent.setAccessible(true);
        // As in a new process (an earlier test of this class may have sent it, or may still).
        waitUntilNoThreadIn(InitRunnable.class);
        sent.setBoolean(null, false);
        int before = server.received("PAD_POST_ROM_INFO").size();
        start();
        // The wait needs both one more ROM post and the flag set again, so the second start finds
        // it set.
        waitFor("ROM info", () -> server.received("PAD_POST_ROM_INFO").size() == before + 1 && isSet(sent));
        JSONObject data = last("PAD_POST_ROM_INFO").getJSONObject("DATA");
        assertTrue(data.has("ro.build.id") && data.has("ro.modversion"));
        assertTrue(last("PAD_POST_ROM_INFO").has("DEVICEID"));
        // The splash refresh is posted after the ROM step of the start-up batch.
        int splashes = server.received("PAD_SPLASH_LOGO").size();
        start();
        waitFor("second start", () -> server.received("PAD_SPLASH_LOGO").size() > splashes);
        // The count checked after the second start must still be the one from the first start.
        assertEquals(before + 1, server.received("PAD_POST_ROM_INFO").size());
    }

    /**
     * Reads a static boolean field inside a wait lambda, turning the checked exception into an
     * assertion failure.
     */
    static boolean isSet(java.lang.reflect.Field flag) {
        try {
            return flag.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the launcher does and lets it enter the main screen. */
    static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("main activity", () -> shadowOf(splash).getNextStartedActivity() != null);
        return splash;
    }

    /**
     * Returns the newest body the server received under key; it throws if none has arrived.
     */
    static JSONObject last(String key) {
        List<JSONObject> sent = server.received(key);
        return sent.get(sent.size() - 1);
    }
}
