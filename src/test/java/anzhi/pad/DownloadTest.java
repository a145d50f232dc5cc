/*
 * Downloads served APKs through DownloadManager and checks the bytes on disk. A download starts
 * from an app detail or a history row. runService then builds DaemonService from the service start
 * the app requested, and the test polls the task's state until it is done. The length and MD5 of
 * the file at the task's recorded path are compared with the server's file. The pause test also
 * rereads the paused task through a fresh DownloadDataStore and expects a single ranged request
 * that resumes from a nonzero offset.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import anzhi.pad.app.DaemonService;
import anzhi.pad.ui.AppDetailActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppInfo;
import unnamed.AppItemView;
import unnamed.DownloadDataStore;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileHasher;
import unnamed.SizeFormatter;

public class DownloadTest extends MarketTestCase {
    @Test
    public void downloadFinishesWithTheServedFile() throws Exception {
        AppInfo info = detail(101, "com.example.quicknotes");
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("EXTRA_DATA", info)).setup().get();
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.download(activity, info);
        runService();
        waitFor("download finished", () -> stateOf(manager, 101) == 5 && manager.getActiveCount() == 0);
        DownloadTask task = manager.getDownloadInfo(101);
        // getChecksum is read here as the path of the saved file.
        File apk = new File(task.getChecksum());
        assertEquals(server.file("com.example.quicknotes-3.apk").length(), apk.length());
        assertEquals(server.md5("com.example.quicknotes-3.apk"), FileHasher.computeMd5(apk));
    }

    @Test
    public void historyVersionDownloadsFromItsRow() throws Exception {
        AppDetailActivity detail = AppDetailTest.open(app, 101, "com.example.quicknotes", "Quick Notes");
        AppDetailTest.tapTab(detail, "History");
        waitFor("history", () -> AppDetailTest.screen(detail).contains("|Version: 1.0.0|"));
        View row = CommentsTest.find(detail.getWindow().getDecorView(), "Version: 1.0.0");
        // Climbs from the version text to the row whose tag is its AppItemView, which owns the
        // download button.
        while (!(row.getTag() instanceof AppItemView)) {
            row = (View) row.getParent();
        }
        String apk = "com.example.quicknotes-1.apk";
        // The row must show the server file's size, formatted by SizeFormatter.
        assertTrue(texts(row).toString(), texts(row).contains(SizeFormatter.formatSize((int) server.file(apk).length())));
        ((AppItemView) row.getTag()).getOptionView().performClick();
        runService();
        DownloadManager manager = DownloadManager.getInstance(app);
        // The history download is tracked under id 101001, not the app id 101.
        waitFor("download finished", () -> stateOf(manager, 101001) == 5 && manager.getActiveCount() == 0);
        assertEquals(server.md5(apk), FileHasher.computeMd5(new File(manager.getDownloadInfo(101001).getChecksum())));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // the engine's database bound to this test's application (singletons outlive a test)
        renew(DownloadDataStore.class);
        DownloadDataStore.getInstance(app);
        AppInfo info = detail(102, "com.example.filekeeper");
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("EXTRA_DATA", info)).setup().get();
        DownloadManager manager = DownloadManager.getInstance(app);
        // A low rate keeps the file unfinished long enough for the pause.
        server.setRate(16);
        try {
            manager.download(activity, info);
            runService();
            DownloadTask task = manager.getDownloadInfo(102);
            waitFor("some bytes", () -> task.getProgress() > 100);
            // pause
            assertTrue(manager.pauseById(102));
            waitFor("paused", () -> stateOf(manager, 102) == 3 && manager.getActiveCount() == 0);
            File served = server.file("com.example.filekeeper-5.apk");
            // Shows the pause came before the end of the file.
            assertTrue(task.getProgress() < served.length());
            // the paused state is in downloads.db: a new helper instance reads it back
            renew(DownloadDataStore.class);
            List<?> stored = DownloadDataStore.getInstance(app).query("aid = ?", new String[] {"102"}, null, null, 0);
            assertEquals(3, ((DownloadTask) stored.get(0)).getStatus());
            assertEquals("com.example.filekeeper", ((DownloadTask) stored.get(0)).getPackageName());
            server.setRate(0);
            // resume
            assertTrue(manager.resumeByIdState3(102));
            runService();
            waitFor("download finished", () -> stateOf(manager, 102) == 5 && manager.getActiveCount() == 0);
            List<String> ranges = server.ranges();
            // Exactly one Range request starting past byte 0 shows the resume continued instead of
            // starting over.
            assertEquals(ranges.toString(), 1, ranges.size());
            assertTrue(ranges.get(0), ranges.get(0).matches("bytes=[1-9][0-9]*-"));
            File apk = new File(manager.getDownloadInfo(102).getChecksum());
            assertEquals(served.length(), apk.length());
            assertEquals(server.md5("com.example.filekeeper-5.apk"), FileHasher.computeMd5(apk));
        } finally {
            server.setRate(0);
        }
    }

    /** Plays the host: creates the service the app started, which queues the DownloadThread. */
    private void runService() {
        // Peeking first leaves the intent queued until one exists. getNextStartedService then
        // removes it, so each call handles exactly one start.
        waitFor("service start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DaemonService.class, intent).create().startCommand(0, 1);
    }
}
