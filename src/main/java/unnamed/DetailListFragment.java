/*
 * Shows an app's history versions in a grid tab. matches runs a history request for the first 20
 * entries, filling items and the header slot, and stores the keyword in query for later page
 * loads. onShow then builds a RelatedAdapter over those items, adds a header text view when a
 * header string arrived, and starts loading. init must run before createView or onShow, since both
 * use the grid it inflates. Refresh callbacks pause the adapter and pass cached results to
 * CacheRefreshTask through runOnUi.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailListFragment extends DetailTab implements RefreshListener {
    /**
     * One-slot holder passed to the request along with items; onShow adds a header only when slot
     * 0 is non-null and non-empty.
     */
    private String[] headerText = new String[1];
    private List items = new ArrayList();
    RelatedAdapter adapter;
    private GridView gridView;
    /**
     * Keyword from the last matches call; RelatedAdapter.fetchPage sends it as the request path.
     */
    String query;

    public DetailListFragment(AppDetailTabView tabView, AppInfo appInfo, int index) {
        super(tabView, appInfo, index);
    }

    @Override
    public View createView() {
        this.gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.gridView;
    }

    @Override
    public void onShow() {
        // A new adapter is made on each onShow, over the same items list.
        this.adapter = new RelatedAdapter(this, getActivity(), this.items, this.gridView);
        if ((this.headerText[0] != null) && (!"".equals(this.headerText[0]))) {
            TextView headerView = new TextView(getActivity());
            headerView.setTextSize(0, getActivity().dpToPx(16.0F));
            headerView.setTextColor(getActivity().resolveColor(R.color.grd_item_content));
            headerView.setText(this.headerText[0]);
            headerView.setGravity(16);
            this.adapter.setHeader(headerView);
        }
        this.gridView.setAdapter(this.adapter);
        getTabView().setListener(this.adapter);
        this.adapter.startLoading();
    }

    @Override
    public void init() {
        this.gridView = MarketGridView.inflate(getActivity());
    }

    @Override
    public boolean matches(String keyword) {
        HistoryVersionsRequest request = new HistoryVersionsRequest(getActivity());
        request.setParams(Long.valueOf(getData().getId()), Integer.valueOf(0), Integer.valueOf(20));
        request.setResponseParams(this.items, this.headerText);
        request.setListener(this);
        request.setPath(keyword);
        this.query = keyword;
        int status = request.execute();
        // Only an error status fails the match; any other status counts as found even with no
        // items, which isEnabled then reports as disabled.
        if (BaseRequest.isErrorStatus(status)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        return (this.items != null) && (this.items.size() > 0);
    }

    @Override
    public void onResume() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHide() {
        if (this.adapter != null)
            this.adapter.notifyLoadStart();
    }

    @Override
    public int getTitleRes() {
        return 9437187;
    }

    @Override
    public int getLayoutRes() {
        return 9633792;
    }

    @Override
    public void onRefreshStart() {
        if (this.adapter != null)
            this.adapter.pauseLoading();
    }

    @Override
    public void onDataReady(int event, Object... args) {
        switch (event) {
            case 200:
                getActivity().runOnUi(new CacheRefreshTask(this, args));
        }
    }
}
