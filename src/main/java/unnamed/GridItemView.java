/*
 * A load-more page for one tab position that forwards each hook to the owning AppDetailTabView
 * with that position: the offline view after refreshPage, the touch check, a select-if-idle
 * refresh and the enabled check. getTabIndex gives 0 for every position.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.ActionBarActivity;

class GridItemView extends ListLoadMoreView {
    final GridItemAdapter adapter;
    final int position;

    GridItemView(GridItemAdapter adapter, ActionBarActivity activity, int position) {
        super(activity);
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public View createOfflineView() {
        this.adapter.owner.refreshPage(this.position);
        return this.adapter.owner.getPageViewAt(this.position);
    }

    @Override
    public boolean loadData(View view) {
        return this.adapter.owner.isPageTouched(this.position, view);
    }

    @Override
    public void refresh() {
        this.adapter.owner.selectTabIfIdle(this.position);
    }

    @Override
    public boolean shouldShowContent() {
        return this.adapter.owner.isPageEnabled(this.position);
    }
}
