/*
 * A FrameLayout that runs a three-state load cycle (UNLOADED, LOADING, LOADED) and stacks overlay
 * views to show progress, failure, empty results or content. Subclasses supply loadData, which a
 * LoadDataTask runs in the background, and createContentView, which is called when the result
 * arrives. Optional hooks decide whether content or the no-content view appears, the no-content
 * text, whether a loading tip is shown, and what refresh does. load() is the entry point: from
 * UNLOADED it starts a task, while LOADING it ignores the call, and once LOADED it calls
 * refresh(). reset() and clear() return the state to UNLOADED so the next load() fetches again.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.Random;

public abstract class StateLayout extends FrameLayout {

    /**
     * state holds one of these three values; load() switches on them and tests UNLOADED as the
     * literal 0.
     */
    static final int LOADED = 2;
    static final int LOADING = 1;

    static final int UNLOADED = 0;

    private static final Random RANDOM = new Random();
    private static final int[] loadFailedTips = { R.string.load_failed_1, R.string.load_failed_2, R.string.load_failed_3, R.string.load_failed_4, R.string.load_failed_5, R.string.load_failed_6, R.string.load_failed_7 };
    protected TextView loadFailedText;
    private ActivityContext activity;
    View contentView;
    View loadingView;
    private LoadDataTask loadTask;
    View noContentView;
    View offlineView;
    /**
     * Changed under synchronized(this) in load, reset and clear, and also set by LoadDataTask when
     * a load finishes.
     */
    int state = 0;
    private View unloadedView;
    /**
     * Created in createLoadingView; if a subclass overrides that method without creating it, the
     * field stays null and tips are never shown.
     */
    TextView tipText; 

    public StateLayout(ActivityContext activity) {
        super(activity.getViewContext());
        this.activity = activity;
        initViews();
    }

    public abstract View createContentView();

    public void showLoadingTip(String s) {
        // The text is applied by a TipTextUpdater handed to the activity's runOnUi.
        activity.runOnUi(new TipTextUpdater(this, s));
    }

    /**
     * Adds the overlays in order (unloaded, loading, offline, no-content), so in this FrameLayout
     * each later child draws above the earlier ones. Offline and no-content start GONE. Because
     * this runs from the constructor, the overridable create methods run before subclass fields
     * are initialised.
     */
    private void initViews() {
        state = UNLOADED;
        unloadedView = createUnloadedView();
        if (unloadedView != null) {
            unloadedView.setTag("mUnloadedView");
            addView(unloadedView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView = createLoadingView();
        if (loadingView != null) {
            loadingView.setTag("mLoadingView");
            addView(loadingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        offlineView = createOfflineView();
        if (offlineView != null) {
            offlineView.setTag("mOfflineView");
            offlineView.setVisibility(GONE);
            addView(offlineView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        noContentView = createNoContentView();
        if (noContentView != null) {
            noContentView.setVisibility(GONE);
            addView(noContentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Runs on the task's thread and receives the loading view. Returning true leads to content
     * creation; returning false leads to the offline view.
     */
    public abstract boolean loadData(View view);

    public void load() {
        synchronized (this) {
            switch (state) {
                default:
                    return;
                // Case 0 is UNLOADED.
                case 0:
                    Logger.log("Current state is UNLOADED, start to load!");
                    state = LOADING;
                    // Removes the previous content or no-content view so the result handler can
                    // add a fresh one.
                    if (contentView != null) {
                        removeView(contentView);
                        contentView = null;
                    }
                    if (offlineView != null) {
                        offlineView.setVisibility(GONE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(VISIBLE);
                        if (shouldShowLoadingTip()) {
                            showLoadingTip(activity.loadString(R.string.loading));
                        }
                    }
                    if (noContentView != null) {
                        noContentView.setVisibility(GONE);
                    }
                    // Any earlier task is cancelled before the new one is created; loadTask always
                    // points at the newest task.
                    if (loadTask != null) {
                        loadTask.cancel();
                    }
                    loadTask = new LoadDataTask(this);
                    TaskExecutor2.getInstance().submit(loadTask);
                    return;
                case LOADING:
                    Logger.log("Current state is LOADING, do nothing!");
                    return;
                case LOADED:
                    Logger.log("Current state is LOADED, refresh!");
                    // refresh() does nothing here, so on a LOADED layout load() has no effect
                    // unless a subclass overrides refresh.
                    refresh();
                    return;
            }
        }
    }

    /**
     * Hides the loading and content views and shows the unloaded view, but leaves contentView
     * attached and any task running. clear(), by contrast, cancels the task and leaves the views
     * unchanged.
     */
    public void reset() {
        synchronized (this) {
            state = UNLOADED;
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            if (unloadedView != null) {
                unloadedView.setVisibility(VISIBLE);
            }
            return;
        }
    }

    /**
     * Measures the view with this layout's current size as AT_MOST limits and places it in the
     * padded area. For example, a 400x300 layout with 10 px padding on every side lays the view
     * out from (10,10) to (390,290).
     */
    void measureAndLayout(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        view.layout(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());
    }

    public View createUnloadedView() {
        return null;
    }

    /**
     * Builds a centered vertical column with the spinner image on top and the tip text below it;
     * the tip starts hidden and has a top margin and 20 dp side margins.
     */
    public View createLoadingView() {
        RecyclingImageView view = new RecyclingImageView(getContext());
        view.setImageDrawable(activity.loadDrawable(R.drawable.spinner));
        tipText = new TextView(activity);
        tipText.setPadding(activity.dipToPx(5f), 0, activity.dipToPx(5f), 0);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setTextColor(activity.loadColor(R.color.loading_tips_color));
        tipText.setTextSize(0, activity.loadDimensionPixelSize(R.dimen.loading_tips_size));
        tipText.setVisibility(GONE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 17 is Gravity.CENTER.
        layout.setGravity(17);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(view, params);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = activity.loadDimensionPixelSize(R.dimen.tip_top_bottom);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = activity.dipToPx(20f);
        params.rightMargin = activity.dipToPx(20f);
        layout.addView(tipText, params);
        return layout;
    }

    /**
     * The inflated layout is expected to contain txt_load_failed and btn_refresh, since both are
     * looked up and used without null checks; the refresh button calls load() again.
     */
    private View createOfflineView() {
        View view = activity.inflateView(R.layout.load_failed_layout);
        loadFailedText = (TextView) view.findViewById(R.id.txt_load_failed);
        ((Button) view.findViewById(R.id.btn_refresh)).setOnClickListener(new RefreshClickListener(this));
        return view;
    }

    protected void showLoadFailed() {
        // Sets a fixed failure message. LoadDataTask calls this just before showing the offline
        // view, and subclasses can override it.
        loadFailedText.setText(R.string.load_failed_7);
    }

    private View createNoContentView() {
        View view = activity.inflateView(R.layout.no_content_layout);
        TextView textView = (TextView) view.findViewById(R.id.txt_no_content);
        CharSequence charSequence = getNoContentText();
        // The layout's own text stays if the hook returns null or an empty string.
        if (!TextUtils.isEmpty(charSequence) && textView != null) {
            textView.setText(charSequence);
        }
        return view;
    }

    /**
     * Back to UNLOADED, cancelling a running load, so the next load() fetches again.
     */
    public void clear() {
        synchronized (this) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }
            // No view visibility changes here; the next load() sets visibility itself.
            state = UNLOADED;
        }
    }

    public CharSequence getNoContentText() {
        return null;
    }

    public void refresh() {
    }

    /**
     * Called after a successful load; returning false shows the no-content view and leaves the
     * state UNLOADED.
     */
    public boolean shouldShowContent() {
        return true;
    }

    public boolean shouldShowLoadingTip() {
        return true;
    }
}
