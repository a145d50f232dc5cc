package unnamed;

import android.view.View;

import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Category grid of the Apps (category 0) or Games (category 1) tab. The first page is loaded
 * here; CategoryAdapter pages on and opens a category's app list.
 */
public class RecommendPage extends ListLoadMoreView {
    private final int category;
    private MarketGridView gridView;
    private CategoryAdapter adapter;
    private List items = new ArrayList();

    public RecommendPage(MainActivity activity, int category) {
        super(activity);
        this.category = category;
    }

    /**
     * The path id of the Apps (0x300000) or Games (0x400000) tab.
     */
    @Override
    public int getTabIndex() {
        return category == 0 ? 0x300000 : 0x400000;
    }

    public int getCategory() {
        return category;
    }

    /**
     * The navigation path of this page, sent as the request path.
     */
    public String getKey() {
        return getCurrentKey();
    }

    @Override
    public View createOfflineView() {
        gridView = MarketGridView.inflate(getActivity());
        adapter = new CategoryAdapter(getActivity(), items, gridView, this);
        setListener(adapter);
        gridView.setAdapter(adapter);
        return gridView;
    }

    @Override
    public boolean loadData(View contentView) {
        items.clear();
        SoftCategoryListRequest request = new SoftCategoryListRequest(getActivity());
        request.setPath(getKey());
        ArrayList newItems = new ArrayList(24);
        int code = request.setParams(category, 0, 24).setResponseParams(newItems).execute();
        if (200 == code) {
            items.addAll(newItems);
        }
        return !BaseRequest.isErrorStatus(code);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            getActivity().notifyAdapter(adapter);
        }
    }

    @Override
    public boolean shouldShowContent() {
        return !items.isEmpty();
    }
}
