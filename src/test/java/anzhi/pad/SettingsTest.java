/*
 * Drives the settings dialog opened from the main screen and checks what each setting does:
 * low-flow mode keeps app icons out of the image cache, Wi-Fi-only refuses a download on a mobile
 * network, clearing the cache keeps finished APKs, the about page falls back to a static view,
 * close and exit finish activities, and parallel downloads stay between 1 and 5. Each test builds
 * activities with Robolectric against the stub server, clicks real views found by id or by text,
 * and then polls with waitFor until a toast, a file or a download count shows the outcome. The
 * settings are one shared store, so restoreSettings puts the defaults back after every test, and
 * later tests rely on them.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SearchActivity;
import anzhi.pad.ui.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppInfo;
import unnamed.DownloadManager;
import unnamed.DrawableCache;
import unnamed.SettingsStore;
import unnamed.StoragePaths;
import unnamed.WebErrorClient;
import unnamed.WebProgressClient;

public class SettingsTest extends MarketTestCase {

    /** The settings live in a process-wide singleton: each test leaves them at their defaults. */
    @After
    public void restoreSettings() {
        // Each flag is flipped only when it is set, so every toggle here turns a flag off and
        // never on; 2 is the starting count that maxDownloadsStopsAtOneAndFive expects.
        SettingsStore settings = SettingsStore.getInstance(app);
        if (settings.isLowFlowMode()) {
            settings.toggleLowFlowMode();
        }
        if (settings.isKdww()) {
            settings.toggleKdww();
        }
        settings.setDownloadTaskMaxCount(2);
    }

    /**
     * Clicks the action-bar settings button and returns the latest dialog the shadow recorded,
     * which is the one this click just showed.
     */
    private static Dialog openSettings(MainActivity main) {
        main.findViewById(R.id.ab_btn_settings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a detached view that carries only an id, for handlers such as onClick that choose
     * their action by the clicked view's id.
     */
    private static View item(int id, Activity activity) {
        View view = new View(activity);
        view.setId(id);
        return view;
    }

    /**
     * Runs the main looper's queued tasks over and over for ms of wall time, sleeping 20 ms
     * between passes so that background threads can post their results; with 3000 that is at most
     * about 150 passes.
     */
    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * listFiles returns null when the cache folder does not exist, and that case counts as an
     * empty list; only files whose names start with icon_ or shot_ count as images.
     */
    private static List<String> images() {
        List<String> names = new ArrayList<String>();
        File[] files = new File(StoragePaths.getBaseDirPath(), "cache").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith("icon_") || file.getName().startsWith("shot_")) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * Runs a search from the main screen, starts SearchActivity from the intent that main fired,
     * waits until its result adapter exists, and copies every item out as AppInfo. Callers take
     * items by index, so an empty result makes get(0) throw.
     */
    private List<AppInfo> found(MainActivity main, String word) {
        main.onSearch(word);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("results", () -> SearchActivity.getResultAdapter(search) != null);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < SearchActivity.getResultAdapter(search).getDataCount(); i++) {
            apps.add((AppInfo) SearchActivity.getResultAdapter(search).getItem(i));
        }
        return apps;
    }

    @Test
    public void lowFlowModeStopsAppIconLoading() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turns low-flow mode on through the dialog's switch image; restoreSettings turns it off
        // again.
        openSettings(main).findViewById(R.id.img_setting_low_flow_mode).performClick();
        // The home page shows again with nothing cached: its images are not fetched.
        for (String name : images()) {
            new File(StoragePaths.getBaseDirPath(), "cache/" + name).delete();
        }
        // Clears the in-memory drawables as well, so the second main activity cannot reuse images
        // that are already loaded.
        DrawableCache.clearAll();
        // A fresh main activity loads the home page in low-flow mode, and idleFor gives its
        // loaders 3 s to write anything they fetch.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(3000);
        // Banners and badges load in any mode; no app icon does.
        org.json.JSONArray apps = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                anzhi.pad.stub.MarketServer.DATA_FILE.toPath()), "UTF-8")).getJSONArray("apps");
        // An icon URL is the API URL with /market/api replaced by /img/icon/, plus the package and
        // .png; the cached file is named icon_ followed by that URL's String.hashCode, so each
        // app's name is rebuilt from the server's data file.
        String base = server.apiUrl().replace("/market/api", "/img/icon/");
        for (int i = 0; i < apps.length(); i++) {
            String icon = base + apps.getJSONObject(i).getString("pkg") + ".png";
            assertFalse(icon, images().contains("icon_" + icon.hashCode()));
        }
    }

    @Test
    public void wifiOnlyRefusesDownloadOffWifi() {
        // Makes the active network a connected mobile one, so the Wi-Fi-only rule applies.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings(main).findViewById(R.id.img_setting_download_only_wifi).performClick();
        AppInfo app = found(main, "notes").get(0);
        DownloadManager.getInstance(main).download(main, app);
        waitFor("toast", () -> main.getString(R.string.toast_download_with_wifi_only).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must come before any request: the server records no PAD_REQ_DOWNLOAD and the
        // manager keeps no entry.
        assertTrue(server.received("PAD_REQ_DOWNLOAD").isEmpty());
        assertTrue(DownloadManager.getInstance(main).getAllDownloads().isEmpty());
    }

    @Test
    public void clearCacheEmptiesCacheAndKeepsDownloadedApk() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both folders are created first, because createNewFile below throws IOException when a
        // parent is missing.
        new File(StoragePaths.getBaseDirPath(), "cache").mkdirs();
        new File(StoragePaths.getDownloadDirPath()).mkdirs();
        new File(StoragePaths.getBaseDirPath(), "cache/icon_1").createNewFile();
        // A finished APK, a partial .tmp file and a file in the app's internal cache dir set up
        // the three cases the clear must tell apart: the first stays and the other two go.
        File apk = new File(StoragePaths.getDownloadDirPath(), "com.example.quicknotes-3.apk");
        File part = new File(StoragePaths.getDownloadDirPath(), "stale.tmp");
        apk.createNewFile();
        part.createNewFile();
        File internal = new File(main.getCacheDir(), "page.json");
        internal.createNewFile();
        openSettings(main).findViewById(R.id.txt_setting_clear_cache).performClick();
        // Clearing asks for confirmation in a second dialog, which is now the latest one; its OK
        // button is found by its text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), main.getString(R.string.ok));
        waitFor("cleared", () -> main.getString(R.string.set_clear_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // icon_1 must be gone, so images() lists no icon_ or shot_ file at all.
        assertEquals(new ArrayList<String>(), images());
        assertFalse(internal.exists());
        assertFalse(part.exists());
        assertTrue(apk.exists());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string. The
     * search returns the first performClick result that is true, and a match whose click returns
     * false lets the search go on to the next sibling.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash start fetches the config; waiting for a non-null about URL makes sure the
        // about entry has a page to load.
        waitFor("config", () -> unnamed.ConfigManager.getInstance(app).getAboutUrl() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view with id 2 opens the about dialog, which then becomes the latest dialog.
        main.onClick(item(2, main));
        Dialog about = ShadowDialog.getLatestDialog();
        // The page fails to load (the WebView engine calls the app's clients): the static view
        // shows the version instead.
        new WebErrorClient(main).onReceivedError(null, -2, "offline", null);
        new WebProgressClient(main).onProgressChanged(null, 100);
        waitFor("static about", () -> about.findViewById(R.id.about_app_info) != null);
        // The expected text formats about_app_info with 1.0, the app version in this test setup.
        assertEquals(main.getString(R.string.about_app_info, "1.0"),
                ((TextView) about.findViewById(R.id.about_app_info)).getText().toString());
    }

    @Test
    public void aboutWithoutAnAboutUrlShowsTheStaticPage() throws Exception {
        // Removes ABOUT_URL from the stub's config for this test only, and the finally block puts
        // the saved value back for later tests.
        Object url = server.data().getJSONObject("config").remove("ABOUT_URL");
        unnamed.ConfigManager.getInstance(app).setAbout("", 0); // no config read yet in this process
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The about timestamp was set to 0 just before, so a non-zero value shows the config
            // reply was read even though it carries no URL; getAboutUrl cannot serve as the signal
            // here.
            waitFor("config", () -> unnamed.ConfigManager.getInstance(app).getAboutTimestamp() != 0);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onClick(item(2, main));
            Dialog about = ShadowDialog.getLatestDialog();
            // Passing this wait is the assertion: the static view appears even though no web error
            // was faked.
            waitFor("static about", () -> about.findViewById(R.id.about_app_info) != null);
        } finally {
            server.data().getJSONObject("config").put("ABOUT_URL", url);
        }
    }

    @Test
    public void closeFinishesOneActivityAndExitFinishesAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two searches start two SearchActivity instances on top of one main activity: the second
        // is closed alone, and the first then exits the whole app.
        main.onSearch("fish");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        main.onSearch("space");
        SearchActivity closed = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // ab_btn_close must finish only its own activity and set result code 2, leaving the other
        // search running.
        closed.onViewClick(item(R.id.ab_btn_close, closed));
        assertTrue(closed.isFinishing());
        assertEquals(2, shadowOf(closed).getResultCode());
        assertFalse(search.isFinishing());
        // The view with id 4 must finish every activity, main included.
        search.onClick(item(4, search));
        assertTrue(main.isFinishing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void maxDownloadsStopsAtOneAndFive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog settings = openSettings(main);
        TextView count = (TextView) settings.findViewById(R.id.txt_setting_download_task_num);
        View decr = settings.findViewById(R.id.img_setting_download_task_decr);
        View add = settings.findViewById(R.id.img_setting_download_task_add);
        assertEquals("2", count.getText().toString());
        // The count starts at 2; one decrement reaches the lower bound 1, which shows
        // set_task_decr and disables the minus button.
        decr.performClick();
        waitFor("at 1", () -> main.getString(R.string.set_task_decr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", count.getText().toString());
        assertFalse(decr.isEnabled());
        // Four increments go 1→2→3→4→5; at 5, set_task_add shows, the plus button is disabled, and
        // the store holds 5.
        for (int i = 0; i < 4; i++) {
            add.performClick();
        }
        waitFor("at 5", () -> main.getString(R.string.set_task_add).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", count.getText().toString());
        assertFalse(add.isEnabled());
        assertEquals(5, SettingsStore.getInstance(main).getDownloadTaskMaxCount());
    }

    @Test
    public void maxDownloadsIsNotLoweredBelowRunningDownloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<AppInfo> apps = found(main, "tile");
        apps.addAll(found(main, "maze"));
        DownloadManager downloads = DownloadManager.getInstance(main);
        // Both downloads run at once, filling the default maximum of 2.
        downloads.download(main, apps.get(0));
        downloads.download(main, apps.get(1));
        waitFor("two running", () -> downloads.getActiveCount() == 2);
        Dialog settings = openSettings(main);
        // Lowering the maximum to 1 below the two running downloads is refused with
        // download_task_size_msg, and both the label and the stored count stay at 2.
        settings.findViewById(R.id.img_setting_download_task_decr).performClick();
        waitFor("refused", () -> main.getString(R.string.download_task_size_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", ((TextView) settings.findViewById(R.id.txt_setting_download_task_num)).getText().toString());
        assertEquals(2, SettingsStore.getInstance(main).getDownloadTaskMaxCount());
        // Both downloads are cancelled and the test waits for zero active, so later tests start
        // with no running downloads.
        downloads.cancelById(apps.get(0).getId());
        downloads.cancelById(apps.get(1).getId());
        waitFor("cancelled", () -> downloads.getActiveCount() == 0);
    }
}
