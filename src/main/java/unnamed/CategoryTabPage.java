/*
 * Shows one category's apps as a grid page. loadData fetches the first 24 apps, and the adapter
 * fetches later pages through the same static fetch helper. The page and its adapter share the
 * items list, so whatever loadData puts there is what the grid shows. The request path is read
 * from getCurrentKey at each call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import anzhi.pad.ui.AppPageListActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one category (PAD_SOFT_CATEGORY_ALL_LIST), one page of AppPageListActivity. mode
 * is the category type: 0 apps, 1 games.
 */
public class CategoryTabPage extends ListLoadMoreView {
    /**
     * Sent as the order parameter of every request this page makes.
     */
    private static final int ORDER = 0;

    private final int categoryId;
    private final int mode;
    private MarketGridView gridView;
    private CategoryAppsAdapter adapter;
    private List items = new ArrayList();

    public CategoryTabPage(AppPageListActivity activity, int categoryId, int mode) {
        super(activity);
        this.categoryId = categoryId;
        this.mode = mode;
    }

    /**
     * The path id of the activity's category type, the same for every page.
     */
    @Override
    public int getTabIndex() {
        // Any mode other than 0 gets the second value.
        return mode == 0 ? 3211264 : 4259840;
    }

    static int fetch(Context context, String path, int categoryId, List result,
            int start, int count) {
        SoftCategoryAllListRequest request = new SoftCategoryAllListRequest(context);
        request.setPath(path);
        // Apps are appended to result, and the request's status code is returned; loadData treats
        // 200 as success.
        return request.setParams(start, count, categoryId, ORDER, null)
                .setResponseParams(result).execute();
    }

    @Override
    public View createOfflineView() {
        gridView = MarketGridView.inflate(getActivity());
        adapter = new CategoryAppsAdapter(this, items, gridView);
        setListener(adapter);
        gridView.setAdapter(adapter);
        adapter.register2();
        return gridView;
    }

    @Override
    public boolean loadData(View contentView) {
        // Cleared first so a failed fetch leaves the page empty rather than showing old apps.
        // newItems is copied in only on 200, and a code that is neither 200 nor an error status
        // still returns true with no items, which shouldShowContent then reports as no content.
        items.clear();
        ArrayList newItems = new ArrayList(24);
        int code = fetch(getActivity(), getCurrentKey(), categoryId, newItems, 0, 24);
        if (200 == code) {
            items.addAll(newItems);
        }
        return !BaseRequest.isErrorStatus(code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until createOfflineView has run.
        if (adapter != null) {
            getActivity().notifyAdapter(adapter);
        }
    }

    @Override
    public boolean shouldShowContent() {
        return !items.isEmpty();
    }

    /**
     * Pages on through the same request.
     */
    static class CategoryAppsAdapter extends AppGridBaseAdapter {
        final CategoryTabPage owner;

        CategoryAppsAdapter(CategoryTabPage owner, List items, GridView gridView) {
            super(owner.getActivity(), items, gridView);
            this.owner = owner;
        }

        @Override
        protected CharSequence getSubtitle(int index, AppInfo app) {
            return app.getSummary();
        }

        @Override
        protected int getRank(int index, AppInfo app) {
            return app.getRankValue();
        }

        @Override
        protected int fetchPage(List result, int start, int count) {
            return fetch(getContext(), owner.getCurrentKey(), owner.categoryId, result, start, count);
        }
    }
}
