/*
 * Exercises downloads and installs under Robolectric. It covers the detail page's state button,
 * the download services, the Downloads tab, the home page read back from its cache, and the
 * signature-check dialog. Where the host platform would act, the tests play its part.
 * runStartedServices creates and starts each service the app asked for. playInstaller and
 * playConnectivity change the shadow package manager or network and hand the broadcast straight to
 * MarketReceiver. Progress is polled with waitFor, usually running started services inside the
 * loop, because the app's requests reach a service only when the test runs it. Settings and served
 * files that a test changes are put back in finally blocks.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anzhi.pad.app.DaemonService;
import anzhi.pad.app.MarketReceiver;
import anzhi.pad.app.MarketService;
import anzhi.pad.ui.AppDetailActivity;
import anzhi.pad.ui.CheckSignatureDialog;
import anzhi.pad.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppDownloadItem;
import unnamed.AppInfo;
import unnamed.DownloadItemView;
import unnamed.DownloadManager;
import unnamed.DownloadNotifier;
import unnamed.DownloadTask;
import unnamed.FileHasher;
import unnamed.InstalledAppCache;
import unnamed.SettingsStore;
import unnamed.SizeFormatter;
import unnamed.StoragePaths;

/** Downloads and installs started from the detail page's state button. */
public class InstallTest extends MarketTestCase {

    /**
     * The app's singletons keep the Application of the test that first made them, and what they
     * start through it never reaches a later test's host. Each test here starts the download ones
     * anew on its own Application, as MarketApplication.onCreate starts them.
     */
    @Before
    public void startDownloadSingletons() throws Exception {
        renew(DownloadManager.class, DownloadNotifier.class, InstalledAppCache.class);
        DownloadManager.getInstance(app).resetDownloadStates();
        DownloadNotifier.getInstance(app).registerListeners();
    }

    /** The detail page of one catalogue app, opened with the intent TabActivity.openAppDetail builds. */
    AppDetailActivity openDetail(long id, String pkg, int versionCode) {
        // The size is read from the served file named package-versionCode.apk. For example,
        // package com.example.quicknotes at version 3 reads com.example.quicknotes-3.apk. The cast
        // to int holds only for files below 2 GiB.
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setPackageName(pkg);
        info.setTitle(pkg);
        info.setVersionCode(versionCode);
        info.setSize((int) server.file(pkg + "-" + versionCode + ".apk").length());
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("EXTRA_DATA", info);
        // setup creates, starts and resumes the activity, so its button is live when returned.
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    /** Plays the host's part: creates each service the app started and delivers the start. */
    void runStartedServices() {
        Intent started;
        // Loops until no started service is left. A service started while another is being handled
        // is run in the same call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            // Only two classes are told apart: any component other than DaemonService is built as
            // MarketService.
            Class<? extends Service> type = name.equals(DaemonService.class.getName())
                    ? DaemonService.class : MarketService.class;
            // Delivers a single start with flags 0 and start id 1, on the test's thread.
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    /** Whether the stand-in received a request with this KEY for this package. */
    static boolean sent(String key, String pkg) {
        // True if any recorded request under this key carries this package as PACKAGE_NAME.
        return server.received(key).stream().anyMatch(r -> pkg.equals(r.optString("PACKAGE_NAME")));
    }

    static String label(AppDetailActivity detail) {
        // Read afresh on each poll, since the button's text changes with the task's state.
        return ((TextView) detail.findViewById(R.id.download_txt)).getText().toString();
    }

    void waitForState(long id, int state) {
        // Each poll first runs the services the app has started, because the task's state moves
        // only inside them.
        waitFor("download state " + state, () -> {
            runStartedServices();
            Integer now = DownloadManager.getInstance(app).getStateById(id);
            // getStateById may return null when no task exists yet. The null check comes before
            // the unboxing comparison.
            return now != null && now == state;
        });
    }

    /** Taps the state button, then waits until the download has finished and the button shows Install. */
    AppDetailActivity downloadFromDetail(long id, String pkg, int versionCode) {
        AppDetailActivity detail = openDetail(id, pkg, versionCode);
        detail.findViewById(R.id.download_btn).performClick();
        // State 5 is the one this helper treats as finished.
        waitForState(id, 5);
        // The label is awaited as well, so callers can tap the button as soon as this returns.
        waitFor("Install", () -> "安装".equals(label(detail)));
        return detail;
    }

    @Test
    public void downloadFromDetailEndsWithApkAndInstall() throws Exception {
        downloadFromDetail(101, "com.example.quicknotes", 3);
        // The task's getChecksum value is used as the saved APK's path.
        File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(101).getChecksum());
        assertTrue(apk.getName(), apk.getName().endsWith(".apk"));
        // Length and MD5 must both equal the served file's. The hash is lowercased, so the hex
        // case hashFile returns does not matter.
        assertEquals(server.file("com.example.quicknotes-3.apk").length(), apk.length());
        assertEquals(server.md5("com.example.quicknotes-3.apk"), FileHasher.hashFile(apk).toLowerCase());
        // The whole file is asked for with PAD_REQ_DOWNLOAD, or in parts once the config gives a part size.
        assertTrue(sent("PAD_REQ_DOWNLOAD", "com.example.quicknotes") || sent("PAD_REQ_MULTIPART_URL", "com.example.quicknotes"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by id -251 in the shadow NotificationManager and polled for, since it is
        // posted after the download ends.
        waitFor("download complete notification", () -> shadowOf(notifications).getNotification(-251) != null);
    }

    /** Plays the system installer: the package manager adds the package and broadcasts PACKAGE_ADDED. */
    void playInstaller(String pkg, int versionCode, File apk) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The version name is only the code written as text.
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // The manifest entry is read to its end because JarEntry.getCertificates returns
        // certificates only after the entry's data has been fully read.
        try (JarFile jar = new JarFile(apk)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            // An unsigned APK leaves signatures unset; otherwise only the first certificate is
            // used.
            if (manifest.getCertificates() != null) {
                info.signatures = new Signature[] {new Signature(manifest.getCertificates()[0].getEncoded())};
            }
        }
        // After this, the app's package manager lookups see this version and, if set, this
        // signature.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Delivered as the host delivers it to the manifest's receiver (Robolectric merges the
        // receiver's filters into one, which then no longer matches the package broadcast).
        new MarketReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void installSendsInstallerIntentThenOpens() throws Exception {
        // toggleAutoInstall flips the setting rather than setting it. The finally block flips it
        // back, which assumes it was on when the test began.
        SettingsStore.getInstance(app).toggleAutoInstall(); // off: the user installs from the button
        try {
            AppDetailActivity detail = downloadFromDetail(102, "com.example.filekeeper", 5);
            File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(102).getChecksum());
            // With the download finished and auto-install off, this tap starts the installer. The
            // intent is taken from the activities the shadow application recorded.
            detail.findViewById(R.id.download_btn).performClick();
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(apk), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());

            playInstaller("com.example.filekeeper", 5, apk);
            // Polled with the services run, because the app handles PACKAGE_ADDED through a
            // service before the label changes.
            waitFor("Open", () -> {
                runStartedServices();
                return "打开".equals(label(detail));
            });
            // Once the package is installed, the finished task is no longer kept.
            assertNull(DownloadManager.getInstance(app).getDownloadInfo(102));
            waitFor("PAD_SOFT_INSTALL", () -> sent("PAD_SOFT_INSTALL", "com.example.filekeeper"));
        } finally {
            SettingsStore.getInstance(app).toggleAutoInstall();
        }
    }

    @Test
    public void installingTheLastDownloadWithTheDownloadsTabOpenReportsTheInstall() throws Exception {
        SettingsStore.getInstance(app).toggleAutoInstall(); // off: the user installs from the button
        try {
            downloadFromDetail(202, "com.example.tilematch", 3);
            File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(202).getChecksum());
            // Index 5 opens the main screen on the tab where the downloads are listed.
            Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NAVI_INDEX", 5);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            waitFor("row in the Downloads tab", () -> findRow(main.getWindow().getDecorView(), 202) != null);
            // The install removes the tab's last download from a worker thread.
            playInstaller("com.example.tilematch", 3, apk);
            waitFor("PAD_SOFT_INSTALL", () -> {
                runStartedServices();
                return sent("PAD_SOFT_INSTALL", "com.example.tilematch");
            });
            assertNull(DownloadManager.getInstance(app).getDownloadInfo(202));
            // Once the install has been reported, the tab must show its empty-list text.
            assertTrue(texts(main.getWindow().getDecorView()).contains("No downloads"));
        } finally {
            SettingsStore.getInstance(app).toggleAutoInstall();
        }
    }

    /** The row holder of a task in the Downloads tab's list (the row views carry their holder as tag). */
    static DownloadItemView findRow(View view, long id) {
        // A row's tag is its holder, and the holder's data is cast to DownloadTask. Every
        // DownloadItemView found must therefore hold a task.
        if (view.getTag() instanceof DownloadItemView
                && ((DownloadTask) ((DownloadItemView) view.getTag()).getData()).getId() == id) {
            return (DownloadItemView) view.getTag();
        }
        // Depth-first over the children, returning the first row whose task id matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DownloadItemView row = findRow(((ViewGroup) view).getChildAt(i), id);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void deleteFromDownloadsTabRemovesTaskAndFile() {
        downloadFromDetail(103, "com.example.batterywatch", 4);
        File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(103).getChecksum());
        assertTrue(apk.exists());
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NAVI_INDEX", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        DownloadItemView[] row = new DownloadItemView[1];
        waitFor("row in the Downloads tab", () -> (row[0] = findRow(main.getWindow().getDecorView(), 103)) != null);
        // Picks the row menu's entry at index 1, which opens a confirmation dialog.
        row[0].onItemSelected(1); // the row menu's "Delete"
        // The latest dialog is that confirmation. Its first button bar child confirms the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ViewGroup) confirm.findViewById(R.id.dlg_button_bar)).getChildAt(0).performClick();
        // The task is removed asynchronously, so removal is polled before the file is checked.
        waitFor("task removed", () -> DownloadManager.getInstance(app).getDownloadInfo(103) == null);
        assertFalse(apk.exists());
        waitFor("delete toast", () -> app.getString(R.string.dlg_msg_toast_delete_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cleanAllInDownloadsTabDeletesEveryDownloadedApk() {
        // Each call waits for its download to finish, so the two run one after the other.
        downloadFromDetail(113, "com.example.mathsteps", 5);
        downloadFromDetail(201, "com.example.blockdrop", 8);
        File first = new File(DownloadManager.getInstance(app).getDownloadInfo(113).getChecksum());
        File second = new File(DownloadManager.getInstance(app).getDownloadInfo(201).getChecksum());
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NAVI_INDEX", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both rows must show their title and Install before Clean all is looked for, so the tab
        // has loaded both tasks.
        waitFor("downloaded rows", () -> rowShows(main, 113, "Install") && rowShows(main, 201, "Install"));
        View[] clean = new View[1];
        // Uses CommentsTest's text search and polls until the Clean all view is shown.
        waitFor("Clean all", () -> (clean[0] = CommentsTest.find(main.getWindow().getDecorView(),
                app.getString(R.string.download_clean_all))) != null);
        clean[0].performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ViewGroup) confirm.findViewById(R.id.dlg_button_bar)).getChildAt(0).performClick();
        waitFor("tasks removed", () -> DownloadManager.getInstance(app).getDownloadInfo(113) == null
                && DownloadManager.getInstance(app).getDownloadInfo(201) == null);
        // Neither saved APK may remain after the confirmed clean.
        assertFalse(first.exists() || second.exists());
        waitFor("delete-all toast", () -> app.getString(R.string.dlg_msg_toast_delete_all_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeAppDownloadsFromTheHomePageReadBackFromItsCache() throws Exception {
        BrowseTest.startMain();
        // The cache directory path is joined to the file name without a separator, so getCacheDir
        // is expected to end with one.
        File cache = new File(StoragePaths.getCacheDir(app) + "HOME_RECOMMEND_APP_LIST");
        waitFor("home page cached", cache::exists);
        MainActivity main = BrowseTest.startMain(); // a second start: the home page comes from the cache
        AppDownloadItem[] row = new AppDownloadItem[1];
        waitFor("Castle Guard's row", () -> (row[0] = findHomeRow(main.getWindow().getDecorView(), "com.example.castleguard")) != null);
        // The row holds the AppInfo read back from the cache. Each field below must equal what
        // detail returns from the server, so writing and reading the cache keeps size, URL and
        // version.
        AppInfo cached = (AppInfo) row[0].getData();
        AppInfo served = detail(207, "com.example.castleguard");
        assertEquals(served.getSize(), cached.getSize());
        assertEquals(served.getDownloadUrl(), cached.getDownloadUrl());
        assertEquals(served.getVersionCode(), cached.getVersionCode());
        assertEquals(served.getVersionName(), cached.getVersionName());
        // The row's option view starts the download, as the detail page's button does.
        row[0].getOptionView().performClick();
        waitForState(207, 5);
        File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(207).getChecksum());
        // The cached row carries version 10, so the saved file must match the served version 10
        // APK.
        assertEquals(server.md5("com.example.castleguard-10.apk"), FileHasher.hashFile(apk).toLowerCase());
    }

    /** The home grid's row of a package (the row views carry their holder as tag). */
    static AppDownloadItem findHomeRow(View view, String pkg) {
        // Same walk as findRow, matching AppDownloadItem holders by package name.
        if (view.getTag() instanceof AppDownloadItem && pkg.equals(((AppInfo) ((AppDownloadItem) view.getTag()).getData()).getPackageName())) {
            return (AppDownloadItem) view.getTag();
        }
        // The loop checks for a ViewGroup each time, so a leaf that does not match returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AppDownloadItem row = findHomeRow(((ViewGroup) view).getChildAt(i), pkg);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Whether the Downloads tab's row of the task shows the app's name (the detail page may name
     * the task before or after its details load) and the button's word.
     */
    static boolean rowShows(MainActivity main, long id, String button) {
        DownloadItemView row = findRow(main.getWindow().getDecorView(), id);
        // A missing row gives false. Otherwise the title the task holds and the button's word must
        // both be among the row's texts.
        return row != null && texts(row.getView()).containsAll(java.util.Arrays.asList(
                ((DownloadTask) row.getData()).getAppTitle(), button));
    }

    /** Plays the host's connectivity broadcast: the network now is the given one. */
    void playConnectivity(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the broadcast, so any query of ConnectivityManager during onReceive agrees
        // with the broadcast's extra.
        shadowOf(manager).setActiveNetworkInfo(network);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        new MarketReceiver().onReceive(app, change);
    }

    @Test
    public void connectionLostPausesAndWifiBackResumes() {
        AppDetailActivity detail = openDetail(111, "com.example.wordcards", 4);
        detail.findViewById(R.id.download_btn).performClick();
        // The connection drops after the download service is asked for and before it runs.
        waitFor("download service asked for", () -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> DaemonService.class.getName().equals(started.getComponent().getClassName())));
        // Right after the tap, and before any service runs, the task is in state 1.
        assertEquals(Integer.valueOf(1), DownloadManager.getInstance(app).getStateById(111));
        // Drops the pending DaemonService start, so the download never runs before the disconnect
        // below.
        shadowOf(app).clearStartedServices();
        playConnectivity(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        // The disconnect makes the app start services again; running them moves the task so that
        // the label changes.
        waitFor("paused", () -> {
            runStartedServices();
            return "继续".equals(label(detail));
        });
        // The disconnect left the task in state 3, the state the button's pause also leads to.
        assertEquals(Integer.valueOf(3), DownloadManager.getInstance(app).getStateById(111));
        // With Wi-Fi back, the task must finish without another tap.
        playConnectivity(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        waitForState(111, 5);
    }

    @Test
    public void pauseFromTheButtonShowsContinueAndContinueFinishes() {
        AppDetailActivity detail = openDetail(110, "com.example.colorlab", 2);
        // A non-zero rate keeps the download running long enough to be paused. The finally block
        // sets 0 before the resume.
        server.setRate(16);
        try {
            detail.findViewById(R.id.download_btn).performClick();
            waitFor("downloading", () -> {
                runStartedServices();
                DownloadTask task = DownloadManager.getInstance(app).getDownloadInfo(110);
                // Progress above zero shows that data arrived before the pause.
                return task != null && task.getProgress() > 0;
            });
            detail.findViewById(R.id.download_btn).performClick(); // tap = pause
            waitFor("Continue", () -> "继续".equals(label(detail)));
            assertEquals(Integer.valueOf(3), DownloadManager.getInstance(app).getStateById(110));
            // Waiting for no active downloads ensures the resume starts a new worker instead of
            // meeting the old one still running.
            waitFor("download thread ended", () -> DownloadManager.getInstance(app).getActiveCount() == 0);
        } finally {
            server.setRate(0);
        }
        // This tap resumes the paused task.
        detail.findViewById(R.id.download_btn).performClick();
        waitForState(110, 5);
        File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(110).getChecksum());
        // The resumed file must hash the same as the whole served file.
        assertEquals(server.md5("com.example.colorlab-2.apk"), FileHasher.hashFile(apk).toLowerCase());
    }

    @Test
    public void wifiOnlyOffWifiRefusesWithToast() {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.toggleKdww(); // Wi-Fi only on; Robolectric's network is mobile data
        try {
            AppDetailActivity detail = openDetail(104, "com.example.calc", 7);
            detail.findViewById(R.id.download_btn).performClick();
            // Runs the main looper's posted work, so the toast has been shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.toast_download_with_wifi_only), ShadowToast.getTextOfLatestToast());
            // No task is created and the button keeps its first label.
            assertNull(DownloadManager.getInstance(app).getDownloadInfo(104));
            assertEquals("下载", label(detail));
        } finally {
            settings.toggleKdww();
        }
    }

    @Test
    public void pastConcurrencyLimitWaitsThenStartsWhenASlotFrees() {
        AppDetailActivity first = openDetail(105, "com.example.storyshelf", 12);
        AppDetailActivity second = openDetail(106, "com.example.newsdigest", 20);
        AppDetailActivity third = openDetail(107, "com.example.comicbox", 3);
        server.setRate(16);
        try {
            first.findViewById(R.id.download_btn).performClick();
            second.findViewById(R.id.download_btn).performClick();
            third.findViewById(R.id.download_btn).performClick();
            // With the first two still running at the set rate, the third does not start and its
            // label changes.
            waitFor("third waiting", () -> "等待中".equals(label(third)));
            assertEquals(Integer.valueOf(2), DownloadManager.getInstance(app).getStateById(107));
            // The Downloads tab names each app, with the running rows' Pause and their progress.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("EXTRA_NAVI_INDEX", 5)).setup().get();
            waitFor("rows with names and buttons", () -> rowShows(main, 105, "Pause")
                    && rowShows(main, 106, "Pause") && rowShows(main, 107, "Waiting"));
            // Looks for a text of the form something/total, where total is formatSize of the
            // served file's length.
            waitFor("progress text", () -> texts(findRow(main.getWindow().getDecorView(), 105).getView()).stream()
                    .anyMatch(t -> t.matches(".+/" + SizeFormatter.formatSize((int) server.file("com.example.storyshelf-12.apk").length()))));
        } finally {
            server.setRate(0);
        }
        // After the rate is reset, all three must finish. The third starts once a slot frees.
        waitForState(105, 5);
        waitForState(106, 5);
        waitForState(107, 5);
    }

    @Test
    public void invalidApkFailsTheTaskAndRetryDownloadsAgain() throws Exception {
        File served = server.file("com.example.photoframe-6.apk");
        byte[] original = Files.readAllBytes(served.toPath());
        // Zero bytes of the same length keep the size but not the content, so the APK check fails
        // after the download.
        Files.write(served.toPath(), new byte[original.length]);
        try {
            AppDetailActivity detail = openDetail(108, "com.example.photoframe", 6);
            detail.findViewById(R.id.download_btn).performClick();
            // The invalid file leaves the task in state 4.
            waitForState(108, 4);
            waitFor("Retry", () -> "重试".equals(label(detail)));
            // The failed download's file is removed.
            assertFalse(new File(DownloadManager.getInstance(app).getDownloadInfo(108).getChecksum()).exists());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("download failed notification", () -> shadowOf(notifications).getNotification(-250) != null);

            // Retry asks for the download again (IS_RETRY) and now gets a valid APK.
            Files.write(served.toPath(), original);
            // Tapping the button now retries the task.
            detail.findViewById(R.id.download_btn).performClick();
            waitForState(108, 5);
            // The retry's request carries IS_RETRY 1 for this package.
            assertTrue(server.received("PAD_REQ_DOWNLOAD").stream().anyMatch(
                    r -> "com.example.photoframe".equals(r.optString("PACKAGE_NAME")) && r.optInt("IS_RETRY") == 1));
        } finally {
            // Restored again, which also covers a failure before the write above.
            Files.write(served.toPath(), original);
        }
    }

    /** Signs an APK in place with a fresh key of the given name (the JDK's keytool and jarsigner). */
    static void sign(File apk, String name) throws Exception {
        // The key store sits under target and is deleted first, because keytool refuses to
        // generate a key for an alias already in the store.
        File store = new File("target/sign-" + name + ".jks");
        store.delete();
        // A self-signed RSA key valid for two days.
        run("keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret",
                "-alias", name, "-dname", "CN=" + name, "-keyalg", "RSA", "-validity", "2");
        // Signs the APK in place, adding the signature entries that playInstaller later reads.
        run("jarsigner", "-keystore", store.getPath(), "-storepass", "secret", apk.getPath(), name);
    }

    static void run(String... command) throws Exception {
        // Error output is merged into standard output, and the output is read to its end before
        // waitFor, so the process cannot block on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // On a non-zero exit code, the tool's output becomes the assertion message.
        assertEquals(out, 0, process.waitFor());
    }

    @Test
    public void signatureMismatchOpensDialogThatUninstallsTheOldVersion() throws Exception {
        // A copy signed with key old is installed as version 1. The served file is then signed
        // with key new and downloaded as version 9, so the two signatures differ.
        File installed = new File("target/sketchpad-installed.apk");
        Files.copy(server.file("com.example.sketchpad-9.apk").toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        sign(installed, "old");
        playInstaller("com.example.sketchpad", 1, installed);
        // Polled with the services run, because the app learns of the install only after handling
        // PACKAGE_ADDED.
        waitFor("installed", () -> {
            runStartedServices();
            return InstalledAppCache.getInstance(app).getVersionCode("com.example.sketchpad") != null;
        });
        File served = server.file("com.example.sketchpad-9.apk");
        byte[] original = Files.readAllBytes(served.toPath());
        // Signs the served file in place; its original bytes are restored in the finally block.
        sign(served, "new");
        try {
            openDetail(109, "com.example.sketchpad", 9).findViewById(R.id.download_btn).performClick();
            waitForState(109, 5);
            // Auto-install (on by default) checks the signature before installing.
            Intent[] started = new Intent[1];
            // Each poll takes the next started activity. Intents without a component are skipped,
            // and the first explicit one is kept.
            waitFor("CheckSignatureDialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                    && started[0].getComponent() != null);
            assertEquals(CheckSignatureDialog.class.getName(), started[0].getComponent().getClassName());
            CheckSignatureDialog dialog = Robolectric.buildActivity(CheckSignatureDialog.class, started[0]).setup().get();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.thirdparty_app_des)));

            // "Uninstall old version" asks the system uninstaller; the test plays it.
            TextView uninstall = (TextView) ((ViewGroup) dialog.findViewById(R.id.dlg_button_bar)).getChildAt(0);
            // The button bar's first child is the uninstall button.
            assertEquals(app.getString(R.string.uninstall_old_ver), uninstall.getText().toString());
            uninstall.performClick();
            Intent uninstaller = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
            assertEquals("package:com.example.sketchpad", uninstaller.getDataString());
            // The test plays the uninstaller: it removes the package from the shadow package
            // manager and delivers PACKAGE_REMOVED straight to the receiver.
            shadowOf(app.getPackageManager()).deletePackage("com.example.sketchpad");
            new MarketReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.sketchpad")));
            // The same button's text changes to offer installing the new version, once the
            // services the removal started have run.
            waitFor("install new version offered", () -> {
                runStartedServices();
                return app.getString(R.string.install_new_ver).equals(uninstall.getText().toString());
            });
            // optInt gives -1 when INSTALL_STATE is absent, so only a request with an explicit 0
            // matches.
            waitFor("PAD_SOFT_INSTALL 0", () -> server.received("PAD_SOFT_INSTALL").stream().anyMatch(
                    r -> "com.example.sketchpad".equals(r.optString("PACKAGE_NAME")) && r.optInt("INSTALL_STATE", -1) == 0));
        } finally {
            Files.write(served.toPath(), original);
        }
    }

}
