/*
 * Drives the app from its launcher activity under Robolectric and checks start-up. It covers the
 * splash logging in and opening the main screen, market links handed to that screen, and the order
 * of the start-up requests. It also covers the guards that keep the splash from opening the main
 * screen twice or after back, the tab and badge bounds, and the application's housekeeping in
 * onCreate. Tests build activities with Robolectric, then use waitFor to idle the main looper
 * while the app's own threads talk to the test server. They read started intents through next,
 * which consumes them, and most request checks read what the server recorded, often counted from a
 * mark taken before the action.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import anzhi.pad.ui.AppDetailActivity;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SearchActivity;
import anzhi.pad.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppInfo;
import unnamed.ConfigManager;
import unnamed.DownloadDataStore;
import unnamed.DownloadTask;
import unnamed.LoginRunnable;
import unnamed.LoginTimeoutTask;
import unnamed.SettingsStore;

/**
 * The application's start-up housekeeping; the splash logs in and enters the main
 * screen, which shows the stand-in's home page; the start-up batch.
 */
public class LaunchTest extends MarketTestCase {

    @Test
    public void splashEntersMainScreenWithHomeApps() {
        // enter waits for the splash's own start of MainActivity and hands over that intent, so
        // the main screen is built exactly as the splash asked for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, enter(launch())).setup().get();
        // The home list is filled in the background; texts collects the shown text of the whole
        // window, so the app name appearing means the home page was filled from the server.
        waitFor("home apps", () -> texts(main.getWindow().getDecorView()).contains("Quick Notes"));
        assertEquals(0, main.getCurrentTab());
        // Tab 0 is the home tab, and the bar holds seven tabs, so the valid indices run from 0 to
        // 6.
        assertEquals(7, main.tabBar.getTabCount());
        boolean guestLogin = false;
        // Any login request without a RELOGIN field counts; |= keeps the flag true once one is
        // found, whatever follows it.
        for (JSONObject login : server.received("PAD_LOGIN_NEW")) {
            guestLogin |= !login.has("RELOGIN");
        }
        assertTrue("the splash's own login", guestLogin);
    }

    @Test
    public void marketLinksSentToTheRunningMainScreenOpenDetailAndSearch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, enter(launch())).setup();
        // newIntent reaches the already running activity rather than a new one; enter has already
        // consumed the splash's intent, so next finds the detail intent this link caused.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.quicknotes")));
        AppInfo info = next(AppDetailActivity.class).getParcelableExtra("EXTRA_DATA");
        assertEquals("com.example.quicknotes", info.getPackageName());
        // A search link goes to SearchActivity with the q parameter as its keyword.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=puzzle")));
        assertEquals("puzzle", next(SearchActivity.class).getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void startupBatchSendsItsStepsInOrder() {
        // The mark is taken before launching, so keysFrom sees only the requests sent by this
        // start.
        int from = server.received().size();
        enter(launch());
        // The app update check sends pages only for installed user apps (none here), and ROM info
        // goes once per process.
        List<String> batch = Arrays.asList("PAD_TOP_KEYWORDS", "PAD_SUBMIT_CHANNEL", "PAD_MARKET_UPDATE",
                "PAD_GET_CONFIG", "PAD_MESSAGE_LIST");
        // The requests must appear as a subsequence: other keys may come between them, but each
        // listed key has to come after the one before it. For example, received [A, X, B] against
        // batch [A, B] advances next to 2 and passes, while [B, A] stops at 1 and keeps waiting.
        waitFor("the batch's requests in order", () -> {
            int next = 0;
            for (String key : keysFrom(from)) {
                if (next < batch.size() && key.equals(batch.get(next))) {
                    next++;
                }
            }
            return next == batch.size();
        });
    }

    @Test
    public void marketIsEnteredOnceWhenLoginResultAndTimerBothArrive() {
        SplashActivity splash = launch();
        enter(splash);
        // After the first entry, both other ways into the market fire: the timeout task, and then
        // a login result of 200.
        new LoginTimeoutTask(splash, null).run();
        SplashActivity.onLoginResult(splash, 200);
        // null means neither later path started the main screen a second time.
        assertNull(next(MainActivity.class));
    }

    @Test
    public void backFinishesTheSplashOnceSoTheLoginPathDoesNotEnter() {
        // Offline no timer is scheduled: only the login path could still open the main screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        // Two full back presses, each a down and an up event; after them the splash must be
        // finishing.
        for (int i = 0; i < 2; i++) {
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(splash.isFinishing());
        // Runs the login directly, after the splash has finished, as its login path would.
        new LoginRunnable(splash, "").run();
        // An always-true condition makes waitFor idle the main looper exactly once, so anything
        // the login posted to the main thread runs before the check.
        waitFor("splash's own login task", () -> true);
        assertNull(next(MainActivity.class));
    }

    @Test
    public void backStopsTheTimerThatWouldEnterTheMarket() {
        // The activity is built but not yet set up, so the login task is replaced before setup
        // runs the splash's lifecycle.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher());
        SplashActivity splash = controller.get();
        // The latch holds the login inside run, so during the test only the timer could open the
        // main screen.
        CountDownLatch slowLogin = new CountDownLatch(1);
        SplashActivity.setLoginTask(splash, new LoginRunnable(splash, "") {
            @Override
            public void run() {
                try {
                    slowLogin.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.run();
            }
        });
        try {
            controller.setup();
            // Back comes right after setup, while the login is still blocked.
            splash.onBackPressed();
            // Waits 4 s, past the timer's 3 s named in the label, and idles the main looper all
            // the while so that a posted timer would have run.
            long end = System.currentTimeMillis() + 4000;
            waitFor("the timer's 3 s to pass", () -> System.currentTimeMillis() > end);
            assertNull(next(MainActivity.class));
        } finally {
            // Releasing the latch in finally lets the blocked login thread end even when an
            // assertion failed.
            slowLogin.countDown();
        }
    }

    @Test
    public void tabIndexOutOfRangeFallsBackToHome() {
        // Index 7 is one past the last of the seven tabs, so the screen must fall back to tab 0.
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NAVI_INDEX", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(0, main.getCurrentTab());
    }

    @Test
    public void downloadBadgeCountsCappedAt99() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 150 is over the two-digit cap, so the badge shows 99 rather than 150.
        main.onCount(150);
        // The constant-true condition idles the main looper once, so any badge update posted to
        // the main thread runs first.
        waitFor("badge", () -> true);
        TextView badge = MainActivity.getDownloadBadge(main).getSubtitleView();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99", badge.getText().toString());
    }

    @Test
    public void applicationStartPausesInterruptedDownloadsAndWipesAStaleCache() {
        // A stored task with status 1 and a cache version of "0" set up the state for onCreate;
        // the asserts then expect status 3, the max count cut from 5 to 2, and the version raised
        // to "1".
        DownloadTask task = new DownloadTask();
        task.setId(7L);
        task.setPackageName("com.example.quicknotes");
        task.setStatus(1);
        DownloadDataStore.getInstance(app).insertTask(task, false);
        ConfigManager.getInstance(app).setCacheVersion("0");
        SettingsStore.getInstance(app).setDownloadTaskMaxCount(5);
        app.onCreate();
        // Reads the task back by its id, 7, in the aid column.
        List stored = DownloadDataStore.getInstance(app).query("aid = ?", new String[] {"7"}, null, null, 0);
        assertEquals(3, ((DownloadTask) stored.get(0)).getStatus());
        assertEquals(2, SettingsStore.getInstance(app).getDownloadTaskMaxCount());
        assertEquals("1", ConfigManager.getInstance(app).getCacheVersion());
    }

    @Test
    public void currentCacheVersionKeepsTheSettings() {
        // With the version already "1", the stored max count of 5 survives onCreate.
        ConfigManager.getInstance(app).setCacheVersion("1");
        SettingsStore.getInstance(app).setDownloadTaskMaxCount(5);
        app.onCreate();
        assertEquals(5, SettingsStore.getInstance(app).getDownloadTaskMaxCount());
    }

    /**
     * setup runs create, start and resume, so the splash has begun its start-up work by the time
     * it is returned.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    }

    /**
     * An explicit launcher intent, as the home screen sends, naming SplashActivity in this app.
     */
    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
    }

    /** Waits until the splash opens the main screen and returns the intent it used. */
    private Intent enter(SplashActivity splash) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] main = new Intent[1];
        waitFor("main screen started", () -> (main[0] = next(MainActivity.class)) != null);
        return main[0];
    }

    /** Takes the next started intent of the activity, skipping others (the market update dialog). */
    private Intent next(Class<?> activity) {
        Intent intent;
        // Each call removes an intent from Robolectric's queue, so skipped intents are gone for
        // later calls; the result is null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The KEYs the stand-in received since the given count, in order. */
    private static List<String> keysFrom(int from) {
        List<String> keys = new ArrayList<String>();
        List<JSONObject> received = server.received();
        // subList from the mark skips everything received before it, and optString yields an empty
        // string for a request without a KEY.
        for (JSONObject request : received.subList(from, received.size())) {
            keys.add(request.optString("KEY"));
        }
        return keys;
    }

}
