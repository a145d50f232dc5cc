/*
 * Exercises the Manage tab of the main screen in a landscape 1280×800 setup: the installed list
 * (uninstall, open, pinned letter header), the update list (update, update all, cancel, ignore and
 * the badge count) and the market's own update, downloaded as a delta patch that can fall back to
 * the whole APK. installOlderVersions registers fake packages with the shadow package manager,
 * copies the market's own APK to OWN_APK, and renews the caches so each test reads them afresh.
 * Tests start the app through startManageTab, find rows by walking view tags with collect, and
 * poll with waitFor while runStartedServices creates DaemonService for each start the app
 * requested, because Robolectric only records started services. nextStarted keeps the intents it
 * pulled but did not want, so later calls can still find them.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anzhi.pad.app.DaemonService;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.MarketUpdateDialog;
import anzhi.pad.ui.SplashActivity;
import anzhi.pad.ui.widget.MarketGridView;

import com.priravan.market.util.BSDiff;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppTask;
import unnamed.DownloadDataStore;
import unnamed.DownloadManager;
import unnamed.FileHasher;
import unnamed.InstalledApp;
import unnamed.InstalledAppAdapter;
import unnamed.InstalledAppItem;
import unnamed.ItemHolder;
import unnamed.InstalledAppCache;
import unnamed.UpdateItemView;

/**
 * The Manage tab's update list and the market's own update. Every test starts from the same
 * installed apps (older versions of Quick Notes and Story Shelf, the market itself at version 1)
 * and no downloads.
 * All tests that reach the native patch library stay in this class (one sandbox).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class UpdatesTest extends MarketTestCase {
    /**
     * A path relative to the working directory; both the package record and the app's own
     * ApplicationInfo point here, so the market update treats this file as the installed APK.
     */
    static final File OWN_APK = new File("target/installed/anzhi.pad.apk");

    @Before
    public void installOlderVersions() throws Exception {
        // Versions 1 and 11 are older than the server's version 3 and 12 APKs, whose MD5s the
        // download tests compare against.
        install("com.example.quicknotes", "Quick Notes", 1, server.file("com.example.quicknotes-1.apk"));
        install("com.example.storyshelf", "Story Shelf", 11, server.file("com.example.storyshelf-11.apk"));
        OWN_APK.getParentFile().mkdirs();
        // REPLACE_EXISTING matters because patchWithWrongResultFallsBackToWholeApk overwrites this
        // file, and every test must begin from the version-1 APK.
        Files.copy(server.file("anzhi.pad-1.apk").toPath(), OWN_APK.toPath(), StandardCopyOption.REPLACE_EXISTING);
        install(app.getPackageName(), "Pad Market", 1, OWN_APK);
        // The running app's own ApplicationInfo is pointed at the copy as well, not only the
        // package record.
        app.getApplicationInfo().sourceDir = OWN_APK.getPath();
        app.getApplicationInfo().publicSourceDir = OWN_APK.getPath();
        // A new process: the installed apps and the downloads are read again for this test's
        // application (and its own, empty download database).
        renew(InstalledAppCache.class, DownloadManager.class, DownloadDataStore.class);
    }

    @Test
    public void installedAppsListOffersUninstall() {
        // Page 1 of the Manage tab is the installed list; a row's option button starts an
        // uninstall intent with no component, which nextStarted(null) picks out.
        InstalledAppItem row = installedRow(startManageTab(1), "com.example.quicknotes");
        assertTrue(texts(row.getView()).toString(), texts(row.getView()).contains("Quick Notes"));
        row.getOptionView().performClick();
        Intent uninstall = nextStarted(null);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.quicknotes", uninstall.getDataString());
    }

    @Test
    public void openInAnInstalledAppsPopupLaunchesIt() throws Exception {
        ComponentName launcher = new ComponentName("com.example.quicknotes", "com.example.quicknotes.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for Quick Notes so the open entry has an activity to
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        MainActivity main = startManageTab(1);
        nextStarted(MarketUpdateDialog.class); // the start's own update check
        installedRow(main, "com.example.quicknotes").togglePopup(false);
        // Idles the main looper before the search, so anything the toggle queued has already run.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getWindow().getDecorView(), app.getString(R.string.installed_popup_open));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
    }

    @Test
    public void flingToTheEndOfALongInstalledListPinsTheLastLetter() {
        // Adds 30 packages, Zoo 10 to Zoo 39, all reusing Quick Notes' APK file, so the list is
        // too long to show at once.
        for (int i = 10; i < 40; i++) {
            install("com.example.zoo" + i, "Zoo " + i, 1, server.file("com.example.quicknotes-1.apk"));
        }
        MainActivity main = startManageTab(1);
        MarketGridView grid = (MarketGridView) installedRow(main, "com.example.quicknotes").getView().getParent();
        waitFor("every app listed", () -> grid.getCount() >= 40);
        // Flings at most ten times, each followed by two seconds of looper time, and stops as soon
        // as the last position is visible; the assertion fails if ten flings were not enough.
        for (int i = 0; i < 10 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
            grid.fling(20000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
        // At the end of the list the pinned section header must show Z, the letter of the Zoo apps
        // that are listed last.
        View header = ((InstalledAppAdapter) grid.getAdapter()).getPinnedHeader().getView();
        assertEquals("Z", ((TextView) header.findViewById(R.id.txt_section_name)).getText().toString());
    }

    @Test
    public void olderVersionShowsInUpdateListAndUpdates() {
        MainActivity main = startManageTab();
        // Mode 0 is the update list; the badge text must equal the cache's update count.
        UpdateItemView row = waitForRow(main, "com.example.quicknotes", 0);
        assertTrue(texts(row.getView()).contains("Quick Notes"));
        assertEquals(String.valueOf(InstalledAppCache.getInstance(app).getUpdateCount()), badge(main));
        row.getOptionView().performClick();
        DownloadManager dm = DownloadManager.getInstance(app);
        // The manager gives this update id 101, and the wait treats state 5 as downloaded.
        // getChecksum holds a file path here, and that file's MD5 must match the server's
        // version-3 APK.
        waitFor("update downloaded", () -> {
            runStartedServices();
            Integer state = dm.getStateById(101);
            return state != null && state == 5;
        });
        assertEquals(server.md5("com.example.quicknotes-3.apk"), FileHasher.computeMd5(new File(dm.getDownloadInfo(101).getChecksum())));
    }

    @Test
    public void updateAllDownloadsEveryUpdate() {
        MainActivity main = startManageTab();
        waitForRow(main, "com.example.quicknotes", 0);
        waitForRow(main, "com.example.storyshelf", 0);
        // Clicks the update-all button by its text; 105 is the id Story Shelf's update gets in
        // this setup.
        click(main.getWindow().getDecorView(), app.getString(R.string.section_update_btn_txt));
        DownloadManager dm = DownloadManager.getInstance(app);
        waitFor("both updates downloaded", () -> {
            runStartedServices();
            return Integer.valueOf(5).equals(dm.getStateById(101)) && Integer.valueOf(5).equals(dm.getStateById(105));
        });
        assertEquals(server.md5("com.example.storyshelf-12.apk"), FileHasher.computeMd5(new File(dm.getDownloadInfo(105).getChecksum())));
    }

    @Test
    public void cancellingARunningUpdateRemovesItsDownload() {
        MainActivity main = startManageTab();
        DownloadManager dm = DownloadManager.getInstance(app);
        // Slows the stub server so the download stays in state 1 long enough to be cancelled; the
        // finally block sets the rate back to 0.
        server.setRate(16);
        try {
            waitForRow(main, "com.example.quicknotes", 0).getOptionView().performClick();
            waitFor("update downloading", () -> {
                runStartedServices();
                return Integer.valueOf(1).equals(dm.getStateById(101));
            });
            UpdateItemView row = waitForRow(main, "com.example.quicknotes", 0);
            row.togglePopup(true);
            waitFor("popup menu", () -> row.getPopupMenu().isShown());
            click(row.getPopupMenu(), app.getString(R.string.cancel));
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_button_bar)).getChildAt(0).performClick();
            waitFor("download removed", () -> dm.getDownloadInfo(101) == null);
        } finally {
            server.setRate(0);
        }
        assertEquals(app.getString(R.string.dlg_msg_toast_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoredUpdateLeavesListAndBadge() {
        MainActivity main = startManageTab();
        InstalledAppCache cache = InstalledAppCache.getInstance(app);
        UpdateItemView row = waitForRow(main, "com.example.storyshelf", 0);
        int before = cache.getUpdateCount();
        row.togglePopup(true);
        waitFor("popup menu", () -> row.getPopupMenu().isShown());
        click(row.getPopupMenu(), app.getString(R.string.ignore));
        // Ignoring an update lowers the update count by one and moves the row to mode 1, the
        // ignored section, and the badge follows the count.
        waitFor("ignored", () -> cache.getUpdateCount() == before - 1);
        UpdateItemView ignored = waitForRow(main, "com.example.storyshelf", 1);
        assertEquals(String.valueOf(before - 1), badge(main));
        // Un-ignore: the ignored row's button moves it back.
        ignored.getOptionView().performClick();
        waitFor("back in the list", () -> cache.getUpdateCount() == before);
        waitForRow(main, "com.example.storyshelf", 0);
    }

    @Test
    public void marketUpdateDialogDownloadsDeltaWithTargetMd5() {
        // Fails early if the native patch code did not load, since the delta route depends on it.
        assertTrue(BSDiff.isLoaded());
        startManageTab();
        // The start's own update check opened MarketUpdateDialog; the test builds it from that
        // intent and expects 1.1 somewhere in its text.
        MarketUpdateDialog dialog = Robolectric.buildActivity(MarketUpdateDialog.class,
                nextStarted(MarketUpdateDialog.class)).setup().get();
        assertTrue(texts(dialog.getWindow().getDecorView()).toString(),
                texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("1.1")));
        click(dialog.getWindow().getDecorView(), app.getString(R.string.dlg_update_ok));
        DownloadManager dm = DownloadManager.getInstance(app);
        // The market's own download has id -2; it must reach state 5 with isSegmented true and the
        // MD5 of the version-2 APK, so a delta was patched onto OWN_APK.
        waitFor("market update patched", () -> {
            runStartedServices();
            Integer state = dm.getStateById(-2);
            return state != null && state == 5;
        });
        assertTrue(dm.getDownloadInfo(-2).isSegmented());
        assertEquals(server.md5("anzhi.pad-2.apk"), FileHasher.computeMd5(new File(dm.getDownloadInfo(-2).getChecksum())));
        waitFor("receipt", () -> !server.received("PAD_RECEIPT_MARKET_UPDATE").isEmpty());
    }

    @Test
    public void marketUpdateOpenedWithNothingCachedSendsItsReceipt() throws Exception {
        startManageTab();
        Intent intent = nextStarted(MarketUpdateDialog.class);
        renew(InstalledAppCache.class); // opened from the notification in a new process
        // The receipt count is taken before the dialog opens, so the wait looks for a new receipt,
        // not for any receipt.
        int receipts = server.received("PAD_RECEIPT_MARKET_UPDATE").size();
        MarketUpdateDialog dialog = Robolectric.buildActivity(MarketUpdateDialog.class, intent).setup().get();
        waitFor("update shown", () -> texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.dlg_update_ok)));
        click(dialog.getWindow().getDecorView(), app.getString(R.string.dlg_update_ok));
        waitFor("receipt", () -> {
            runStartedServices();
            return server.received("PAD_RECEIPT_MARKET_UPDATE").size() > receipts;
        });
    }

    @Test
    public void patchWithWrongResultFallsBackToWholeApk() throws Exception {
        startManageTab();
        Intent intent = nextStarted(MarketUpdateDialog.class);
        // The installed APK changes after the delta was chosen for it: the patch gives a wrong file.
        Files.copy(server.file("com.example.quicknotes-1.apk").toPath(), OWN_APK.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MarketUpdateDialog dialog = Robolectric.buildActivity(MarketUpdateDialog.class, intent).setup().get();
        click(dialog.getWindow().getDecorView(), app.getString(R.string.dlg_update_ok));
        DownloadManager dm = DownloadManager.getInstance(app);
        waitFor("patch failed", () -> {
            runStartedServices();
            Integer state = dm.getStateById(-2);
            // The wait treats state 4 as failed; after the patch_failed toast, startById retries
            // the same id -2, and that retry must finish with isSegmented false.
            return state != null && state == 4;
        });
        waitFor("patch failed toast", () -> app.getString(R.string.toast_delta_patch_failed).equals(ShadowToast.getTextOfLatestToast()));
        dm.startById(dialog, -2);
        waitFor("whole APK downloaded", () -> {
            runStartedServices();
            Integer state = dm.getStateById(-2);
            return state != null && state == 5;
        });
        assertFalse(dm.getDownloadInfo(-2).isSegmented());
        // The failed delta turned deltas off for this app: the retry asks for the whole APK.
        List<JSONObject> asked = server.received("PAD_REQ_DOWNLOAD");
        assertEquals(0, asked.get(asked.size() - 1).getInt("ALLOW_DELTA"));
        assertEquals(server.md5("anzhi.pad-2.apk"), FileHasher.computeMd5(new File(dm.getDownloadInfo(-2).getChecksum())));
    }

    @Test
    public void noUpdateShowsNoDialog() {
        // The market is at the newest version: the server answers 204.
        install(app.getPackageName(), "Pad Market", 2, server.file("anzhi.pad-2.apk"));
        MainActivity main = startManageTab();
        // Drains every intent the start fired, so a later null means the menu click started no
        // activity.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the start opened
        }
        int checks = server.received("PAD_MARKET_UPDATE").size();
        View item = new View(main);
        // The view with id 3 triggers a PAD_MARKET_UPDATE check; with nothing newer it only shows
        // find_new_update_msg and opens no dialog.
        item.setId(3);
        main.onClick(item);
        waitFor("update check", () -> server.received("PAD_MARKET_UPDATE").size() > checks);
        waitFor("toast", () -> app.getString(R.string.find_new_update_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Registers a package record with the shadow package manager, with versionName v plus the code
     * and sourceDir pointing at apk. noUpdateShowsNoDialog calls it again for the market to raise
     * its version to 2.
     */
    private void install(String pkg, String label, int code, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = code;
        info.versionName = "v" + code;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Started-activity intents already pulled from the shadow but not yet asked for; nextStarted
     * adds to it and removes only the intent it returns.
     */
    private final List<Intent> started = new ArrayList<Intent>();

    /** Waits until the app has started the given activity (null: one of another app), keeping the others. */
    private Intent nextStarted(Class<? extends Activity> activity) {
        // A one-element array lets the lambda set the result. Each poll moves every pending intent
        // into started; if several match, the last one wins, and only that one is removed.
        Intent[] found = new Intent[1];
        waitFor(activity == null ? "an implicit intent" : activity.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(next);
            }
            for (Intent i : started) {
                if (activity == null ? i.getComponent() == null
                        : i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        started.remove(found[0]);
        return found[0];
    }

    private MainActivity startManageTab() {
        return startManageTab(0);
    }

    /** Starts the app as the launcher does and opens the Manage tab on a page (0 updates, 1 installed). */
    private MainActivity startManageTab(int page) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = nextStarted(MainActivity.class);
        // Navi index 6 selects the Manage tab, and EXTRA_SECTION_INDEX selects the page within it.
        intent.putExtra("EXTRA_NAVI_INDEX", 6).putExtra("EXTRA_SECTION_INDEX", page);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Plays the host: creates the service the app started and delivers the start. */
    private void runStartedServices() {
        Intent service;
        // Only DaemonService starts are run, each with flags 0 and start id 1; starts of any other
        // service are pulled and dropped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (DaemonService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(DaemonService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** The row of a package in the installed list. */
    private static InstalledAppItem installedRow(Activity main, String pkg) {
        List<InstalledAppItem> rows = new ArrayList<InstalledAppItem>();
        waitFor(pkg + " installed", () -> {
            rows.clear();
            collect(main.getWindow().getDecorView(), InstalledAppItem.class, rows);
            // Keeps only rows whose data is an InstalledApp of pkg, polling until at least one is
            // laid out.
            rows.removeIf(row -> !pkg.equals(((InstalledApp) row.getData()).getPackageName()));
            return !rows.isEmpty();
        });
        return rows.get(0);
    }

    /** The row of a package in the update list (mode 0) or the ignored section (mode 1). */
    private UpdateItemView waitForRow(Activity main, String pkg, int mode) {
        List<UpdateItemView> rows = new ArrayList<UpdateItemView>();
        waitFor(pkg + " in section " + mode, () -> {
            rows.clear();
            collect(main.getWindow().getDecorView(), UpdateItemView.class, rows);
            // Filters on both package and mode, so a package is only found in the section asked
            // for.
            rows.removeIf(row -> !pkg.equals(((AppTask) row.getData()).getPackageName()) || row.getMode() != mode);
            return !rows.isEmpty();
        });
        return rows.get(0);
    }

    /** The rows (item holders kept as view tags) of a kind that hold data. */
    private static <T extends ItemHolder> void collect(View view, Class<T> kind, List<T> rows) {
        // Rows are found through view tags holding an ItemHolder of the requested kind; holders
        // with null data are skipped, so empty rows do not count.
        if (kind.isInstance(view.getTag()) && ((ItemHolder) view.getTag()).getData() != null) {
            rows.add(kind.cast(view.getTag()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), kind, rows);
            }
        }
    }

    private static String badge(MainActivity main) {
        TextView subtitle = MainActivity.getManageBadge(main).getSubtitleView();
        // A hidden badge reads as an empty string, so comparing it with an update count fails
        // unless the badge is shown.
        return subtitle.getVisibility() == View.VISIBLE ? subtitle.getText().toString() : "";
    }


    /**
     * Unlike clickText, this clicks every TextView in the tree whose text matches, not just the
     * first, and reports nothing back.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
