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
import android.net.Uri;
import android.widget.TextView;

import anzhi.pad.app.DaemonService;
import anzhi.pad.app.MarketService;
import anzhi.pad.ui.AppDetailActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppInfo;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileHasher;

/** Downloads and installs started from the detail page's state button (jobs 18, 20, 22, 23, 42). */
public class DownloadTest extends MarketTestCase {

    /** The detail page of one catalogue app, opened with the intent TabActivity.openAppDetail builds. */
    AppDetailActivity openDetail(long id, String pkg, int versionCode) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setPackageName(pkg);
        info.setTitle(pkg);
        info.setVersionCode(versionCode);
        info.setSize((int) server.file(pkg + "-" + versionCode + ".apk").length());
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("EXTRA_DATA", info);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    /** Plays the host's part: creates each service the app started and delivers the start. */
    void runStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            Class<? extends Service> type = name.equals(DaemonService.class.getName())
                    ? DaemonService.class : MarketService.class;
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    static String label(AppDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.download_txt)).getText().toString();
    }

    void waitForState(long id, int state) {
        waitFor("download state " + state, () -> {
            runStartedServices();
            Integer now = DownloadManager.getInstance(app).getStateById(id);
            return now != null && now == state;
        });
    }

    /** Taps the state button, then waits until the download has finished and the button shows Install. */
    AppDetailActivity downloadFromDetail(long id, String pkg, int versionCode) {
        AppDetailActivity detail = openDetail(id, pkg, versionCode);
        detail.findViewById(R.id.download_btn).performClick();
        waitForState(id, 5);
        waitFor("Install", () -> "安装".equals(label(detail)));
        return detail;
    }

    @Test
    public void downloadFromDetailEndsWithApkAndInstall() throws Exception {
        downloadFromDetail(101, "com.example.quicknotes", 3);
        File apk = new File(DownloadManager.getInstance(app).getDownloadInfo(101).getChecksum());
        assertTrue(apk.getName(), apk.getName().endsWith(".apk"));
        assertEquals(server.file("com.example.quicknotes-3.apk").length(), apk.length());
        assertEquals(server.md5("com.example.quicknotes-3.apk"), FileHasher.hashFile(apk).toLowerCase());
        JSONObject req = server.received("PAD_REQ_DOWNLOAD").get(0);
        assertTrue(req.toString(), req.toString().contains("com.example.quicknotes"));
    }
}
