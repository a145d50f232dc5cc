/*
 * Tab page that shows a grid of subject entries with a fixed number of columns. createOfflineView
 * builds the grid and its adapter over the shared items list. loadData refills that list with the
 * first 24 entries from a SoftSubjectList request. refresh and onResume ask the activity to notify
 * the adapter, and shouldShowContent reports whether any items are loaded.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.TabActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class GridTabPage extends ListLoadMoreView {
    /**
     * Public and not final, so a changed value applies to grids created afterwards.
     */
    public static int PAGE_COLUMNS = 3;
    private MarketGridView gridView;
    private SubjectGridAdapter gridAdapter;
    private List items = new ArrayList();

    public GridTabPage(TabActivity activity) {
        super(activity);
    }

    @Override
    public int getTabIndex() {
        return 2097152;
    }

    @Override
    public View createOfflineView() {
        gridView = MarketGridView.inflate(getActivity());
        gridView.setNumColumns(PAGE_COLUMNS);
        gridAdapter = new SubjectGridAdapter(getActivity(), items, gridView, getCurrentKey());
        gridView.setAdapter(gridAdapter);
        return gridView;
    }

    @Override
    public boolean loadData(View contentView) {
        // A code other than 200 that isErrorStatus does not flag still counts as success, and
        // leaves items empty after the clear.
        boolean ok = true;
        items.clear();
        SoftSubjectList load = new SoftSubjectList(getActivity());
        load.setPath(getCurrentKey());
        ArrayList newItems = new ArrayList(24);
        int code = load.setParams(0, 24).setResponseParams(newItems).execute();
        if (200 == code) {
            items.addAll(newItems);
        } else if (BaseRequest.isErrorStatus(code)) {
            ok = false;
        }

        return ok;
    }

    @Override
    public void refresh() {
        createLoadMoreView();
    }

    @Override
    public void onResume() {
        super.onResume();
        createLoadMoreView();
    }

    private void createLoadMoreView() {
        // Before createOfflineView runs there is no adapter, so nothing is notified.
        if (gridAdapter != null) {
            getActivity().notifyAdapter(gridAdapter);
        }
    }

    @Override
    public boolean shouldShowContent() {
        return items != null && items.size() != 0;
    }
}
