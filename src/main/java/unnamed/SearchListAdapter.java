/*
 * State layout for search results. Loading is delegated to SearchActivity.canLoadResults, and
 * content is shown only when hasAnyResults is true. The content view places the activity's result
 * view above a 50-pixel footer built by SearchActivity.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import anzhi.pad.R;
import anzhi.pad.ui.SearchActivity;

public class SearchListAdapter extends StateLayout {
    final SearchActivity activity5;

    public SearchListAdapter(SearchActivity activity, ActivityContext context) {
        super(context);
        this.activity5 = activity;
    }

    @Override
    public boolean loadData(View emptyView) {
        return SearchActivity.canLoadResults(activity5);
    }

    @Override
    public View createContentView() {
        View offlineView = SearchActivity.getResultView(activity5);

        // Returns null when the activity has no result view, and in that case the footer is never
        // built.
        if (offlineView == null)
            return null;

        if (SearchActivity.getResultAdapter(activity5) != null) {
            // The activity itself is registered as the result adapter's listener, so paging
            // callbacks go to SearchActivity rather than to this layout.
            SearchActivity.getResultAdapter(activity5).setListener(activity5);
        }

        SearchActivity.setFooterView(activity5, SearchActivity.createLoadMoreView(activity5));
        // The footer needs its id before the result view is placed ABOVE it, because that rule
        // refers to the id.
        SearchActivity.getFooterView(activity5).setId(R.id.list_more_view);

        RelativeLayout layout = new RelativeLayout(activity5);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 50);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(SearchActivity.getFooterView(activity5), params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.ABOVE, SearchActivity.getFooterView(activity5).getId());
        // Uses the same right margin dimension as ListLoadMoreView, so both list pages lay out
        // alike.
        params.rightMargin = activity5.getDimensionPixelSize(R.dimen.grd_scrollbar_margin_right);

        layout.addView(offlineView, params);

        return layout;
    }

    @Override
    public boolean shouldShowContent() {
        return SearchActivity.hasAnyResults(activity5);
    }
}
