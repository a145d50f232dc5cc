/*
 * Hosts the seven-tab main screen and routes intents into the running market. onLoadStart reports
 * the tab count from navTitles. onLoadEnd adds one tab bar entry per icon and title pair, then
 * sets up the count bubbles on tabs 5 and 6. onLoadComplete places one hidden page view in each
 * tab slot. Listeners registered with InstalledAppCache and DownloadManager in onCreate are
 * removed in onDestroy, and every change callback posts a badge refresh; the static instance lives
 * from onCreate to onDestroy and serves launchIntent when no other activity is current.
 */
package anzhi.pad.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import anzhi.pad.R;

import unnamed.BadgeUpdater;
import unnamed.ActivityContext;
import unnamed.BaseActivity;
import unnamed.CountCallback;
import unnamed.DetailRelatedFragment;
import unnamed.DownloadManager;
import unnamed.GridTabPage;
import unnamed.InstalledAppCache;
import unnamed.IntentDispatcher;
import unnamed.IntentForwarder;
import unnamed.ListenerHolder;
import unnamed.MainActivityRefresher;
import unnamed.ManageContentView;
import unnamed.PackageListener2;
import unnamed.RankingTabsPage;
import unnamed.RecommendPage;
import unnamed.RecommendPage2;
import unnamed.StatusListener;
import unnamed.TabBadgeUpdater;
import unnamed.TabItem;

public class MainActivity extends TabActivity implements CountCallback,
        StatusListener, PackageListener2 {

    /**
     * Parallel to navTitles: entry i of each is the icon and title of tab i, so both arrays must
     * keep the same length and order. setupBadges reaches into indices 5 and 6, so those must stay
     * the download and manage entries.
     */
    private static final int[] navIcons = {R.drawable.ic_navi_featured,
            R.drawable.ic_navi_new, R.drawable.ic_navi_education,
            R.drawable.ic_navi_games, R.drawable.ic_navi_life,
            R.drawable.ic_navi_top, R.drawable.ic_navi_manage};

    /**
     * Its length, seven, is the tab count returned by onLoadStart and the loop bound in onLoadEnd.
     */
    private static final int[] navTitles = {R.string.navi_home,
            R.string.navi_subject, R.string.navi_app, R.string.navi_games,
            R.string.navi_top, R.string.navi_download, R.string.navi_manage};

    /**
     * Tab entries at index 6 and 5 whose subtitle serves as a count bubble; both are null until
     * setupBadges runs from onLoadEnd.
     */
    private TabItem manageBadge;
    private TabItem downloadBadge;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity exists;
     * launchIntent and getInstance read it.
     */
    private static MainActivity instance = null;

    /**
     * Static accessor exposing the private tab field to code outside the class; it returns null
     * before setupBadges has run.
     */
    public static TabItem getManageBadge(MainActivity activity) {
        return activity.manageBadge;
    }

    public static TabItem getDownloadBadge(MainActivity activity) {
        return activity.downloadBadge;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Queued with zero delay, so MainActivityRefresher runs after onCreate returns rather than
        // inside it.
        postDelayed(new MainActivityRefresher(this), 0L);
        // Each add here has a matching remove in onDestroy, so the activity stays an update,
        // package and count listener for its whole life.
        InstalledAppCache.getInstance(this).addUpdateListener(this);
        InstalledAppCache.getInstance(this).addPackageListener(this);
        DownloadManager.getInstance(this).addCountListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A market link sent to the running activity is read as the one it was started with.
        showAboutDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the current count on every return, so the badge matches the cache when the
        // activity comes back.
        postBadgeUpdate(InstalledAppCache.getInstance(this).getUpdateCount());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared ListenerHolder whenever the activity leaves the foreground; onKeyDown
        // does the same for the back, menu and search keys.
        ListenerHolder.getInstance().clearListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InstalledAppCache.getInstance(this).removePackageListener(this);
        InstalledAppCache.getInstance(this).removeUpdateListener(this);
        DownloadManager.getInstance(this).removeCountListener(this);
        // Cleared last, after the listeners are removed, so launchIntent no longer routes intents
        // through this activity.
        instance = null;
    }

    @Override
    public int onLoadStart() {
        return navTitles.length;
    }

    @Override
    protected int getDefaultTabIndex() {
        // The home tab at index 0 is shown first; goBack also returns to it.
        return 0;
    }

    @Override
    protected void onLoadEnd() {
        // Tab i is added in index order, so it matches tabs[i] filled in onLoadComplete.
        for (int i = 0; i < onLoadStart(); i++) {
            tabBar.addTab(navIcons[i], navTitles[i]);
        }
        // sHandled comes from the base class; when it is set, focus is left where it already is.
        if (!sHandled) {
            focusFirstTab();
        }
        // Must follow the loop, because setupBadges fetches tabs 5 and 6, which the loop has just
        // added.
        setupBadges();
    }

    private void setupBadges() {
        // Indices follow navTitles: 6 is the navi_manage tab and 5 is the navi_download tab.
        manageBadge = tabBar.getTab(6);
        downloadBadge = tabBar.getTab(5);

        tabBar.setSubtitleBackgroundResource(R.drawable.bg_nav_bubble);
        tabBar.setSubtitleColorResource(R.color.navi_bubble);
        tabBar.setSubtitleTextSize(1,
                getDimensionPixel(R.dimen.navi_bubble_text_size));

        // The manage bubble only gets a minimum width on its view, while the download bubble below
        // has its width set through setSubtitleWidth.
        manageBadge.getSubtitleView().setMinimumWidth(getDimensionPixel(R.dimen.navi_bubble_size));
        manageBadge.setSubtitleHeight(getDimensionPixel(R.dimen.navi_bubble_size));
        manageBadge.setSubtitleMargins(0,
                getDimensionPixel(R.dimen.navi_item_bubble_top_margin),
                getDimensionPixel(R.dimen.navi_item_bubble_right_margin), 0);
        manageBadge.getTitleView().setPadding(0, 0,
                getDimensionPixel(R.dimen.navi_item_text_padding_right), 0);
        manageBadge.setSubtitleVisible(true);

        downloadBadge.setSubtitleWidth(getDimensionPixel(R.dimen.navi_bubble_size));
        downloadBadge.setSubtitleHeight(getDimensionPixel(R.dimen.navi_bubble_size));
        downloadBadge.setSubtitleMargins(0,
                getDimensionPixel(R.dimen.navi_item_bubble_top_margin),
                getDimensionPixel(R.dimen.navi_item_bubble_right_margin), 0);
        downloadBadge.getTitleView().setPadding(0, 0,
                getDimensionPixel(R.dimen.navi_item_text_padding_right), 0);
        downloadBadge.setSubtitleVisible(true);
    }

    private void focusFirstTab() {
        // Gives focus to the first child that is a TabItem and skips any other child views; with
        // no TabItem, nothing is focused.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View v = tabBar.getChildAt(i);
            if (v != null && v instanceof TabItem) {
                v.requestFocus();
                break;
            }
        }
    }

    @Override
    protected void onLoadComplete() {
        // Each page starts hidden and goes into tabs[i] for tab i. Slots 3 and 2 are filled out of
        // order, so the child order in contentContainer is 0, 1, 3, 2, 4, 5, 6, and only the tabs
        // index links a page to its tab.
        RecommendPage2 p4 = new RecommendPage2(this);
        p4.setVisibility(View.GONE);
        tabs[0] = p4;
        contentContainer.addView(p4, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        GridTabPage p5 = new GridTabPage(this);
        p5.setVisibility(View.GONE);
        tabs[1] = p5;
        contentContainer.addView(p5, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        // A RecommendPage with argument 1 backs tab 3 (navi_games); the one below, with argument
        // 0, backs tab 2 (navi_app).
        RecommendPage p8 = new RecommendPage(this, 1);
        p8.setVisibility(View.GONE);
        tabs[3] = p8;
        contentContainer.addView(p8, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        RecommendPage p7 = new RecommendPage(this, 0);
        p7.setVisibility(View.GONE);
        tabs[2] = p7;
        contentContainer.addView(p7, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        RankingTabsPage p9 = new RankingTabsPage(this);
        p9.setVisibility(View.GONE);
        tabs[4] = p9;
        contentContainer.addView(p9, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Slot 5 is the download tab by title and badge, and it holds a DetailRelatedFragment
        // view.
        DetailRelatedFragment relatedPage = new DetailRelatedFragment(this);
        relatedPage.setVisibility(View.GONE);
        tabs[5] =  relatedPage ;
        contentContainer.addView(relatedPage, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        ManageContentView p10 = new ManageContentView(this);
        p10.setVisibility(View.GONE);
        tabs[6] = p10;
        contentContainer.addView(p10, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
    }

    /**
     * Picks one of four routes. If MainActivity is current, the intent is dispatched through
     * IntentDispatcher on its queue. If another activity is current, that activity starts it. If
     * none is current but the instance exists and is not finishing, the intent is queued on the
     * instance and the splash entry is relaunched in a new task. Otherwise the intent is started
     * from the given context with NEW_TASK.
     */
    public static void launchIntent(Context context, Intent intent) {
        ActivityContext activity = BaseActivity.getCurrentActivity();
        if (activity instanceof MainActivity) {
            activity.post(new IntentDispatcher(activity, intent));
        } else if (activity != null) {
            activity.startActivity(intent);
        } else if (instance != null && !instance.isFinishing()) {
            // Queue the intent on the main activity and bring the task back via the splash entry
            BaseActivity.setCurrentActivity(instance);
            instance.post(new IntentForwarder(intent));
            // The restart intent mirrors a launcher start: the SplashActivity class in this
            // package, the MAIN action and the LAUNCHER category.
            Intent startIntent = new Intent();
            startIntent.setClassName(context.getPackageName(),
                    SplashActivity.class.getName());
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(startIntent);
        } else {
            // NEW_TASK is needed because the given context may not be an activity, and Android
            // requires that flag when starting an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            // ListenerHolder is cleared before the base class handles the key, and the event is
            // still passed on.
            ListenerHolder.getInstance().clearListener();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBack() {
        // Stops if the activity is already finishing or popBackStack consumed the press. Otherwise
        // back from any other tab goes to home, and back on home exits the application.
        if (isFinishing() || popBackStack()) {
            return;
        }
        if (getCurrentTab() == 0) {
            exitApplication();
        } else {
            switchTab(0, (Intent) null);
        }
    }

    @Override
    public void onItemChanged(int operation, int type, String name) {
        // Each cache or download change callback ignores its arguments and posts the cache's
        // current update count, so the badge always shows the total rather than a delta.
        postBadgeUpdate(InstalledAppCache.getInstance(this).getUpdateCount());
    }

    @Override
    public void onDownloadCountChanged(int count) {
        postBadgeUpdate(InstalledAppCache.getInstance(this).getUpdateCount());
    }

    @Override
    public void onPackageInfo(PackageInfo info, boolean action) {
        postBadgeUpdate(InstalledAppCache.getInstance(this).getUpdateCount());
    }

    @Override
    public void onPackageName(String str, boolean action) {
        postBadgeUpdate(InstalledAppCache.getInstance(this).getUpdateCount());
    }

    private void postBadgeUpdate(int count) {
        // The update is queued through post instead of applied inline.
        post(new BadgeUpdater(this, count));
    }

    @Override
    public void onCount(int count) {
        // Unlike the other callbacks, onCount passes its own count on, to TabBadgeUpdater.
        post(new TabBadgeUpdater(this, count));
    }
}
