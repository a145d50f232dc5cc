/*
 * Runs a keyword search and shows the matches, or a fallback grid when the server flags that
 * nothing matched. A SearchListAdapter held as the StateLayout drives each load, and both onSearch
 * and createContentView reset it and start a load. The static accessors expose the private query,
 * view-building and footer steps to code outside the class. The query fills resultList or
 * emptyList, each backing a two-column CategoryGridAdapter grid. sessionId holds the navigation
 * path captured at creation and goes with every request and adapter.
 */
package anzhi.pad.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryGridAdapter;
import unnamed.ConfigManager;
import unnamed.EmptyRunnable;
import unnamed.NavigationPath;
import unnamed.PagedListListener;
import unnamed.SearchFinishCallback;
import unnamed.SearchFuzzyQueryRequest;
import unnamed.SearchHideLoadingRunnable;
import unnamed.SearchListAdapter;
import unnamed.SearchRestartAnimationRunnable;
import unnamed.SearchRetryClickListener;
import unnamed.SearchStartAnimationRunnable;
import unnamed.StateLayout;

public class SearchActivity extends ActionBarActivity implements PagedListListener {
    /**
     * Created once by showAboutDialog and reset on later searches; it is also returned as the
     * screen's content view.
     */
    private StateLayout searchTask;
    private MarketGridView resultGrid;
    private String keyword;
    private String sessionId;
    private CategoryGridAdapter resultAdapter;
    private MarketGridView emptyGrid;
    private CategoryGridAdapter emptyAdapter;
    /**
     * resultList holds keyword matches and emptyList the fallback list; both are cleared at the
     * start of every query, so one search fills at most one of them.
     */
    private List resultList = new ArrayList();
    private List emptyList = new ArrayList();
    private View footerView;
    private View loadingView;
    private View failedView;
    private View retryView;
    private AnimationDrawable loadingAnimation;

    public static View setFooterView(SearchActivity activity, View view) {
        activity.footerView = view;
        return view;
    }

    public static void setFooterVisibleFor(SearchActivity activity, boolean visible) {
        activity.setFooterVisible(visible);
    }

    /**
     * Runs the query; returns false on an empty keyword or a failed request.
     */
    public static boolean canLoadResults(SearchActivity activity) {
        return activity.showSearchHistory();
    }

    public static View getResultView(SearchActivity activity) {
        return activity.refreshActionBar();
    }

    public static void setLoadingVisibleFor(SearchActivity activity, boolean visible) {
        activity.setLoadingVisible(visible);
    }

    public static CategoryGridAdapter getResultAdapter(SearchActivity activity) {
        return activity.resultAdapter;
    }

    public static void setFailedVisibleFor(SearchActivity searchActivity, boolean z) {
        searchActivity.setFailedVisible(z);
    }

    public static View createLoadMoreView(SearchActivity activity) {
        return activity.getAboutView();
    }

    public static View getFooterView(SearchActivity activity) {
        return activity.footerView;
    }

    public static boolean hasAnyResults(SearchActivity activity) {
        return activity.attachSearchWatcher();
    }

    public static void retryLoad(SearchActivity searchActivity) {
        searchActivity.loadAboutUrl();
    }

    public static AnimationDrawable getLoadingAnimation(SearchActivity activity) {
        return activity.loadingAnimation;
    }

    /**
     * The visibility helpers do nothing until the footer exists; loadingView and failedView come
     * from getAboutView, which must run before they are used.
     */
    private void setFooterVisible(boolean z) {
        if (footerView != null) {
            footerView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public void onCreate(Bundle bundle) {
        // External launches record 0x100007 instead of 0x800001. sessionId is read before 0x810000
        // is pushed, so requests carry the path without that entry.
        if (!getIntent().getBooleanExtra("EXTERNAL_ACCESS", false)) {
            NavigationPath.append2(0x800001);
        } else {
            NavigationPath.append2(0x100007);
        }
        sessionId = NavigationPath.getPath();
        NavigationPath.append2(0x810000);
        super.onCreate(bundle);
    }

    private void setLoadingVisible(boolean z) {
        if (footerView != null) {
            loadingView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    private void setFailedVisible(boolean z) {
        if (footerView != null) {
            failedView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    protected View createContentView() {
        getActionBarView().setSearchTextColor(getColorValue(R.color.txt_action_bar_search_black_bg));
        getActionBarView().setSearchDrawable(R.drawable.ic_ab_search);
        getActionBarView().setBackgroundResource(R.drawable.bg_menu_item2);
        getActionBarView().setSearchBackground(R.drawable.editview_search2_bg);
        getActionBarView().setSearchEnabled(true);
        getActionBarView().setCallback(new SearchFinishCallback(this));
        if (getIntent() != null) {
            // A missing extra leaves keyword null, and showSearchHistory then returns false
            // without sending a request.
            keyword = getIntent().getStringExtra("SEARCH_KEYWORD");
        }
        // This creates the state layout on first use and resets it afterwards; load then
        // begins the search.
        showAboutDialog();
        if (searchTask != null) {
            searchTask.load();
        }
        return searchTask;
    }

    public void onResume() {
        super.onResume();
        // Both adapters are refreshed on return; either may be null if its grid was never built.
        if (emptyAdapter != null) {
            notifyAdapter(emptyAdapter);
        }
        if (resultAdapter != null) {
            notifyAdapter(resultAdapter);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (emptyAdapter != null) {
            emptyAdapter.release();
        }
        if (resultAdapter != null) {
            resultAdapter.release();
        }
        // Removes the 0x810000 entry pushed in onCreate, then trims the path to the last container
        // and marks a backward step.
        NavigationPath.removeForward(0x810000, true);
        NavigationPath.removeToLastContainer();
        NavigationPath.markBackward();
    }

    /**
     * Saves the keyword to history, then sends a fuzzy query with parameters 0 and 24 under
     * sessionId. The response fills a fresh list and a one-element flag; on status 200 the list
     * goes to emptyList if the flag is true, else to resultList. It returns true even when the
     * list is empty, so hasAnyResults is the check for content.
     */
    private boolean showSearchHistory() {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        ConfigManager.getInstance(this).addSearchHistory(keyword);
        post(new EmptyRunnable(this));
        resultList.clear();
        emptyList.clear();
        Boolean[] boolArr = new Boolean[1];
        // Defaults to false, so a response that never sets the flag is treated as real matches.
        boolArr[0] = Boolean.valueOf(false);
        ArrayList arrayList = new ArrayList();
        SearchFuzzyQueryRequest request = new SearchFuzzyQueryRequest(this);
        request.setParams(Integer.valueOf(0), Integer.valueOf(24), keyword);
        request.setPath(sessionId);
        request.setResponseParams(arrayList, boolArr);
        // Any status other than 200 leaves both lists empty, because of the clears above.
        if (request.execute() != 200 || boolArr == null || boolArr.length <= 0) {
            return false;
        }
        // The flag marks a fallback list returned when nothing matched the keyword
        if (boolArr[0]) {
            emptyList.addAll(arrayList);
        } else {
            resultList.addAll(arrayList);
        }
        return true;
    }

    private View refreshActionBar() {
        // Real matches get a two-column grid whose adapter carries the keyword and true. Otherwise
        // the no-results layout wraps a fallback grid built with a null keyword and false. In both
        // cases initData runs only after the adapter is attached to its grid.
        if (resultList.size() > 0) {
            resultGrid = MarketGridView.inflate(this);
            resultGrid.setNumColumns(2);
            resultAdapter = new CategoryGridAdapter(this, resultList, resultGrid, keyword, sessionId, true);
            resultGrid.setAdapter(resultAdapter);
            resultAdapter.initData();
            return resultGrid;
        }
        View view = inflateView(R.layout.search_no_results);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.lay_no_results);
        emptyGrid = MarketGridView.inflate(this);
        emptyGrid.setNumColumns(2);
        emptyAdapter = new CategoryGridAdapter(this, emptyList, emptyGrid, null, sessionId, false);
        emptyGrid.setAdapter(emptyAdapter);
        emptyAdapter.initData();
        frameLayout.addView(emptyGrid);
        return view;
    }

    private boolean attachSearchWatcher() {
        // True when either list has items, whichever kind the last query returned.
        return resultList.size() > 0 || emptyList.size() > 0;
    }

    /**
     * The keyword field is set before the task is reset and loaded, because showSearchHistory
     * reads that field for the new query.
     */
    public void onSearch(String str) {
        appSettings.saveKeyword(str);
        hideSearchHistory();
        getActionBarView().hideKeyboard();
        keyword = str;
        showAboutDialog();
        if (searchTask != null) {
            searchTask.load();
        }
    }

    private void showAboutDialog() {
        // Builds the task on first use; later calls reuse it and only reset its state.
        if (searchTask == null) {
            searchTask = new SearchListAdapter(this, this);
        } else {
            searchTask.reset();
        }
    }

    private View getAboutView() {
        // Builds the load-more footer. The spinner becomes the image background, the loading and
        // failure panels are kept for the visibility helpers, and the retry view gets a click
        // listener.
        View view = inflateLayout(R.layout.app_list_load_more_item);
        Drawable drawable = loadDrawable(R.drawable.spinner);
        ImageView imageView = (ImageView) view.findViewById(R.id.loading_image);
        if (drawable != null) {
            imageView.setBackgroundDrawable(drawable);
        }
        loadingView = view.findViewById(R.id.loading);
        failedView = view.findViewById(R.id.load_failed);
        retryView = view.findViewById(R.id.load_retry);
        retryView.setOnClickListener(new SearchRetryClickListener(this));
        // loadingAnimation stays null when the spinner is not an AnimationDrawable, and the stop
        // calls below check for that.
        if (drawable instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) drawable;
        }
        return view;
    }

    /**
     * Retry path: the footer shows the loading state with the failure panel hidden, and the
     * animation starts after 100 ms. The next page is requested only when a result adapter exists,
     * so this path never asks the fallback adapter for more.
     */
    private void loadAboutUrl() {
        setFooterVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);
        postDelayed(new SearchStartAnimationRunnable(this), 100);
        if (resultAdapter != null) {
            resultAdapter.loadMore();
        }
    }

    /**
     * Sets the same footer state as a retry, but starts the animation through
     * SearchRestartAnimationRunnable and requests nothing.
     */
    public void onLoadStart() {
        setFooterVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);
        postDelayed(new SearchRestartAnimationRunnable(this), 100);
    }

    /**
     * Stops the spinner at once, while hiding the loading panel is posted for later.
     */
    public void onLoadEnd() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        post(new SearchHideLoadingRunnable(this));
    }

    /**
     * Ends in the failure state: the footer is shown with the failure panel visible and the
     * loading panel hidden.
     */
    public void onLoadComplete() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        setFooterVisible(true);
        setFailedVisible(true);
        setLoadingVisible(false);
    }
}
