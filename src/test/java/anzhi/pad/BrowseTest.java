/*
 * Drives the browsing screens under Robolectric and checks both what the window shows and which
 * requests the test server received for each key. startMain runs the splash activity, takes the
 * MainActivity intent it starts and builds that activity. The tests then tap tabs, grid cells and
 * banners, and replay any started intent into the next activity. The view helpers walk the decor
 * view tree: find returns the first shown match, and tapText climbs to the first clickable
 * ancestor as a touch would. install registers a package in both the shadow package manager and
 * the installed-app cache, and records its name for the @After removal.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import anzhi.pad.ui.AppPageListActivity;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SplashActivity;
import anzhi.pad.ui.SubjectDetailActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AnimatedIconView;
import unnamed.ConfigManager;
import unnamed.InstalledAppCache;
import unnamed.StoragePaths;

/** Browsing from the app's start to the tab or screen a user taps. */
public class BrowseTest extends MarketTestCase {

    @Test
    public void homeShowsBannersAndApps() {
        // Requests are counted before the start, so the assertion below checks for exactly one
        // more batch, whatever earlier tests sent under this key.
        int batches = server.received("PAD_HOME_EXTENT_AD").size();
        MainActivity main = startMain();
        // Waiting for an app title means the home data has been bound before the text snapshot
        // below is taken.
        waitForText(main, "Quick Notes");
        List<String> texts = texts(main);
        // The empty slots of both ad groups are filled from their depots.
        assertTrue(texts.toString(), texts.contains("Sketch Pad") && texts.contains("Castle Guard"));
        // The exact string pins how the served value is formatted, so any change in that
        // formatting fails here.
        assertTrue(texts.contains("3.63K"));
        // The banner gallery's indicator has one dot a banner.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("[●○]{4}")));
        assertEquals(batches + 1, server.received("PAD_HOME_EXTENT_AD").size());
        // The second banner is a subject's.
        ViewGroup banners = (ViewGroup) main.findViewById(R.id.gal_ads);
        List<View> items = new ArrayList<View>();
        // collectBanners fills the list in tree order, so index 1 is the second tagged, clickable
        // view inside the gallery.
        collectBanners(banners, items);
        items.get(1).performClick();
        // getNextStartedActivity removes the intent it returns and gives null if the click started
        // nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The default of 0 makes a missing extra fail against the expected subject id 502.
        assertEquals(502L, intent.getLongExtra(SubjectDetailActivity.SUBJECT_ID_EXTRA, 0));
    }

    /**
     * Searches depth-first and stops descending at a view that has both a tag and a click
     * listener, so a banner's own children are never collected separately. A view with only one of
     * the two is skipped, and its children are still searched.
     */
    private static void collectBanners(View view, List<View> items) {
        if (view.getTag() != null && view.hasOnClickListeners()) {
            items.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBanners(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeIconShowsItsDownloadedImage() throws ReflectiveOperationException {
        // As StartMarket: the native graphics runtime is loaded on the main thread first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        MainActivity main = startMain();
        waitForText(main, "Quick Notes");
        // The loader downloads each icon into its disk cache and decodes it from there.
        java.lang.reflect.Field image = AnimatedIconView.class.getDeclaredField("animatedDrawable");
        image.setAccessible(true);
        // Icons bind asynchronously, so the whole tree is polled. find returns only shown views,
        // so an icon on a hidden page does not count.
        waitFor("a downloaded icon", () -> find(main.getWindow().getDecorView(), v -> {
            try {
                return v instanceof AnimatedIconView && image.get(v) instanceof BitmapDrawable;
            } catch (IllegalAccessException e) {
                // The exception is rethrown unchecked because Predicate.test cannot throw a
                // checked one.
                throw new AssertionError(e);
            }
        }) != null);
    }

    @Test
    public void subjectsTabOpensSubjectDetail() {
        MainActivity main = startMain();
        // showTab returns the first shown GridView, which is this tab's grid once its text has
        // appeared.
        GridView grid = showTab(main, 1, "Back to school");
        // The click below waits until no shown text reads Loading..., so it happens after paging
        // has ended.
        waitFor("no more pages", () -> !texts(main).contains("Loading..."));
        // getChildAt counts only the children on screen. This matches adapter position 0 while the
        // grid is at its top.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(501L, intent.getLongExtra(SubjectDetailActivity.SUBJECT_ID_EXTRA, 0));
        // The started intent is replayed into a real SubjectDetailActivity, so the detail screen
        // loads subject 501 from the server itself.
        Activity detail = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        waitForText(detail, "Apps that help with homework and learning.");
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.contains("Back to school") && texts.contains("Updated: 2026-09-01")
                && texts.contains("Word Cards") && texts.contains("Learn ten words a day"));
    }

    @Test
    public void categoryTabsOpenCategoryApps() {
        MainActivity main = startMain();
        // Puzzle is shown first, so the Tools grid clicked below is the one shown after switching
        // tabs.
        showTab(main, 3, "Puzzle");
        GridView grid = showTab(main, 2, "Tools");
        // The second cell is clicked, and its position 1 must come back as CATEGORY_POSITION.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("CATEGORY_POSITION", -1));
        Activity list = Robolectric.buildActivity(AppPageListActivity.class, intent).setup().get();
        waitForText(list, "Story Shelf");
        // last() gives an empty object when nothing was sent. optInt then yields 0, and the
        // assertion fails instead of throwing.
        assertEquals(2, last("PAD_SOFT_CATEGORY_ALL_LIST").optInt("ID"));
        waitFor("no more pages", () -> !texts(list).contains("Loading..."));
        // Tapping Tools inside the list screen must bring up a list that shows Quick Notes.
        tapText(list, "Tools");
        waitForText(list, "Quick Notes");
    }

    @Test
    public void rankingsPageOnScroll() {
        MainActivity main = startMain();
        GridView grid = showTab(main, 4, "1.Block Drop");
        // Scrolled to the end, the footer row comes into view and asks for the next page.
        waitFor("second page", () -> {
            // Each poll selects the last row again, because the count grows once the footer is
            // added. The wait ends when a request starting at index 24 arrives.
            grid.setSelection(grid.getCount() - 1);
            return server.received("PAD_TOP_SUB_CATEGORY").stream().anyMatch(r -> r.optInt("LIST_INDEX_START") == 24);
        });
        tapText(main, "Weekly");
        waitForText(main, "3.Desert Rally");
        // ID 2 tells Weekly's requests apart from those of the first ranking list.
        assertEquals(2, last("PAD_TOP_SUB_CATEGORY").optInt("ID"));
        // Its first page is full, so its new grid asks for the next one at once.
        waitFor("Weekly's second page", () -> server.received("PAD_TOP_SUB_CATEGORY").stream()
                .anyMatch(r -> r.optInt("ID") == 2 && r.optInt("LIST_INDEX_START") == 24));
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoads() {
        MainActivity main = startMain();
        // The API URL is pointed at a port nothing listens on, so the tab's load fails at once
        // with a refused connection.
        ConfigManager.getInstance(app).setApiUrl("http://127.0.0.1:" + closedPort() + "/market/api");
        // The tab is clicked directly rather than through showTab, which would wait for grid text
        // that never comes.
        main.tabBar.getTab(1).performClick();
        waitForText(main, "Loading failed. Please check your network and retry.");
        // The URL is restored before the retry, so the tap on btn_refresh can succeed. find
        // returns only shown views, so the button must be visible on the failure page.
        ConfigManager.getInstance(app).setApiUrl(server.apiUrl());
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.btn_refresh).performClick();
        waitForText(main, "Back to school");
    }

    @Test
    public void cachedCategoriesShownAndRefreshReported() {
        MainActivity main = startMain();
        showTab(main, 2, "Tools");
        // The counts are taken after Tools first shows, so the comparison below counts only what
        // the switch back causes.
        int lists = appCategoryLists();
        int reports = server.received("PAD_NOTIFY_USE_CACHE").size();
        showTab(main, 3, "Puzzle");
        showTab(main, 2, "Tools");
        // Coming back to Tools with a fresh cache must send one use-cache report and no new
        // category list request.
        waitFor("use-cache report", () -> server.received("PAD_NOTIFY_USE_CACHE").size() == reports + 1);
        assertEquals(lists, appCategoryLists());
        // Once stale, the cached page is still shown at once and refreshed in the background.
        Path cache = Paths.get(StoragePaths.getCacheDir(app) + "PAD_SOFT_CATEGORY_LIST0");
        // A stored time of 1 lies far in the past, so the cached page counts as stale.
        setCacheTime(cache, "1");
        showTab(main, 3, "Puzzle");
        showTab(main, 2, "Tools");
        waitFor("refresh", () -> appCategoryLists() == lists + 1);
        // The pattern 1? matches both the stale value and the empty line seen during a rewrite, so
        // the wait ends only once a new time is written.
        waitFor("cache renewed", () -> !cacheTime(cache).matches("1?"));
    }

    @Test
    public void emptyCategoryShowsNoContent() {
        MainActivity main = startMain();
        // The fifth cell of the Business tab is expected to open category id 5, which has no apps.
        GridView grid = showTab(main, 2, "Business");
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Activity list = Robolectric.buildActivity(AppPageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitForText(list, "No content");
        assertEquals(5, last("PAD_SOFT_CATEGORY_ALL_LIST").optInt("ID"));
    }

    @Test
    public void itemButtonFollowsInstalledVersion() {
        install("com.example.desertrally", 15);
        install("com.example.fruitpop", 10);
        MainActivity main = startMain();
        showTab(main, 4, "1.Block Drop");
        List<String> texts = texts(main);
        // The texts are in tree order, so the text right after a rank title is read as that row's
        // button label. The installed version codes 10 and 15 give Update and Open, and an app not
        // installed gives Download.
        assertEquals("Update", texts.get(texts.indexOf("2.Fruit Pop") + 1));
        assertEquals("Open", texts.get(texts.indexOf("4.Desert Rally") + 1));
        assertEquals("Download", texts.get(texts.indexOf("5.Castle Guard") + 1));
    }

    // ---- helpers ----

    private static int appCategoryLists() {
        // Only TYPE 0 requests are counted, so other list types sent under the same key don't
        // change the tally.
        return (int) server.received("PAD_SOFT_CATEGORY_LIST").stream().filter(r -> r.optInt("TYPE") == 0).count();
    }

    /** The first line of a cache file is the time it was stored; empty while it is rewritten. */
    private static String cacheTime(Path cache) {
        try {
            // An empty file yields an empty string instead of throwing, and the cache-renewed wait
            // relies on this.
            return Files.readAllLines(cache).stream().findFirst().orElse("");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only the first line is replaced and the file is rewritten. lines.set throws if the file is
     * empty.
     */
    private static void setCacheTime(Path cache, String time) {
        try {
            List<String> lines = Files.readAllLines(cache);
            lines.set(0, time);
            Files.write(cache, lines);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private final List<String> installed = new ArrayList<String>();

    /** The app cache outlives the test: the packages leave as on the package-removed broadcast. */
    @After
    public void uninstall() {
        for (String pkg : installed) {
            shadowOf(app.getPackageManager()).deletePackage(pkg);
            // Each install is undone in both places it was made.
            InstalledAppCache.getInstance(app).removePackage(pkg, false);
        }
    }

    private void install(String pkg, int versionCode) {
        installed.add(pkg);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // sourceDir names the server's file for that exact version, for example
        // com.example.fruitpop-10.apk.
        info.applicationInfo.sourceDir = server.file(pkg + "-" + versionCode + ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // As MarketService hands on the system's package-added broadcast.
        InstalledAppCache.getInstance(app).addPackage(pkg, false);
    }

    private static org.json.JSONObject last(String key) {
        List<org.json.JSONObject> sent = server.received(key);
        // An empty JSONObject stands in for "nothing sent", so callers can use opt getters without
        // a null check.
        return sent.isEmpty() ? new org.json.JSONObject() : sent.get(sent.size() - 1);
    }

    private static int closedPort() {
        // Binding port 0 lets the OS pick a free port. try-with-resources closes the socket before
        // the port is returned, so nothing listens on it afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity startMain() {
        // setup() takes the splash through create, start and resume. It starts MainActivity on its
        // own schedule, so the intent is polled for.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // it, so it must be stored on the first non-null poll.
        waitFor("main activity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Taps the tab in the navigation bar and waits for its grid to show the text. */
    private GridView showTab(MainActivity main, int tab, String text) {
        main.tabBar.getTab(tab).performClick();
        // waitForText looks at the whole window, so the text must belong to this tab alone.
        waitForText(main, text);
        // Returns null rather than throwing when no GridView is shown.
        return (GridView) find(main.getWindow().getDecorView(), v -> v instanceof GridView);
    }

    /** Taps the shown view with the text, or its first clickable parent, as a user does. */
    private static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        // The text must be clickable itself or have a clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void waitForText(Activity activity, String text) {
        waitFor(text, () -> texts(activity).contains(text));
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }


    /** The first shown view that matches. */
    private static View find(View view, java.util.function.Predicate<View> match) {
        // A match that is not shown does not end the search, because its children are still
        // searched. isShown fails under any hidden ancestor, so such views are never returned.
        if (match.test(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
