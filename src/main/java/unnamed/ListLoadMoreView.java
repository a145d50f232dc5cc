/*
 * Abstract page view that places a subclass-supplied content view above a 50-pixel footer holding
 * a spinner, a failure row and a retry button, and drives that footer from paging callbacks.
 * onLoadStart shows the spinner and starts its animation 100 ms later. onLoadEnd stops the
 * animation and hides the footer on the UI thread, and onLoadComplete shows the failure row. Retry
 * repeats the start state and asks the adapter to resume. The footer views exist only after
 * createContentView has built them. show records the current navigation path as the key.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

public abstract class ListLoadMoreView extends StateLayout implements ActivityEvents, PagedListListener {

    private ActionBarActivity activity3;

    private View loadMoreView;

    private View loadingView2;

    private View failedView;

    private View retryView;

    /**
     * Set only when the spinner drawable is an AnimationDrawable; it stays null otherwise, and
     * every start and stop call checks for that.
     */
    AnimationDrawable loadingAnimation;

    /**
     * Adapter whose load callbacks reach this view; createContentView registers this view on it,
     * and onRetry asks it to resume.
     */
    private PagedListAdapter listener;

    /**
     * Navigation path captured at the most recent show.
     */
    private String currentKey;

    public ListLoadMoreView(ActionBarActivity activity) {
        super(activity);
        this.activity3 = activity;
    }

    public abstract View createOfflineView();

    public ActionBarActivity getActivity() {
        return activity3;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * The three visibility setters do nothing until createContentView has built the footer, so
     * calls made before that are dropped.
     */
    void setLoadMoreVisible(boolean visible) {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void setLoadingVisible(boolean visible) {
        if (loadMoreView != null) {
            loadingView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void setFailedVisible(boolean visible) {
        if (loadMoreView != null) {
            failedView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(PagedListAdapter listener) {
        this.listener = listener;
    }

    /**
     * Lifecycle callbacks are empty here; a subclass may override the ones it needs.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        // State is cleared before the key is recorded and before onShown, so onShown sees the new
        // path, and the page loads again for it.
        super.clear();
        currentKey = NavigationPath.getPath();
        onShown();
        load();
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        onHidden();
    }

    /**
     * Hooks called by show and hide, empty by default.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    public void onReset() {
    }

    /**
     * Returns null and builds no footer when the subclass supplies no content view, so the footer
     * fields stay null in that case.
     */
    @Override
    public View createContentView() {
        View offlineView = createOfflineView();

        if (offlineView != null) {
            offlineView.setBackgroundResource(R.drawable.bg);
        } else {
            return null;
        }

        if (listener != null) {
            listener.setListener(this);
        }

        loadMoreView = createLoadMoreView();
        // The footer needs its id before the content is laid out ABOVE it, because that rule
        // refers to the id.
        loadMoreView.setId(R.id.list_more_view);

        RelativeLayout layout = new RelativeLayout(activity3);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 50);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(loadMoreView, params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.ABOVE, loadMoreView.getId());
        // The content leaves a right margin of the grd_scrollbar_margin_right dimension.
        params.rightMargin = activity3.getDimensionPixelSize(R.dimen.grd_scrollbar_margin_right);

        layout.addView(offlineView, params);

        return layout;
    }

    private View createLoadMoreView() {
        View loadMore = activity3.inflate(R.layout.app_list_load_more_item);
        // Hidden until a page load starts (onLoadStart).
        loadMore.setVisibility(View.GONE);

        Drawable drawable = activity3.getDrawableRes(R.drawable.spinner);
        ImageView img = (ImageView) loadMore.findViewById(R.id.loading_image);
        // Without a spinner drawable the image keeps its layout background and no animation is
        // stored.
        if (drawable != null) {
            img.setBackgroundDrawable(drawable);
        }

        loadingView2 = loadMore.findViewById(R.id.loading);
        failedView = loadMore.findViewById(R.id.load_failed);
        retryView = loadMore.findViewById(R.id.load_retry);

        RetryClickListener2 listener = new RetryClickListener2(this);
        retryView.setOnClickListener(listener);

        // Only an AnimationDrawable is kept for start and stop; any other drawable type is shown
        // still.
        if (drawable instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) drawable;
        }
        return loadMore;
    }

    /**
     * Puts the footer into the loading state, starts the animation 100 ms later and then asks the
     * adapter to resume; without an adapter only the footer changes.
     */
    final void onRetry() {
        setLoadMoreVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);

        postDelayed(new StartAnimationRunnable(this), 100);

        if (listener != null) {
            listener.resumeLoading();
        }
    }

    @Override
    public void onLoadStart() {
        setLoadMoreVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);

        // The animation starts 100 ms after the spinner is made visible, through a runnable posted
        // on this view.
        postDelayed(new RestartAnimationRunnable(this), 100);
    }

    @Override
    public void onLoadEnd() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        // The animation is stopped directly, while the three views are hidden through runOnUi,
        // unlike the other callbacks.
        activity3.runOnUi(new HideLoadingRunnable(this));
    }

    @Override
    public void onLoadComplete() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        // Leaves the footer visible with the failure row in place of the spinner.
        setLoadMoreVisible(true);
        setFailedVisible(true);
        setLoadingVisible(false);
    }
}
