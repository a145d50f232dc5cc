/*
 * Supplies one page view per tab of AppDetailTabView. getView ignores convertView and caches each
 * GridItemView in the owner's pageViews array on first request, so the same view comes back for
 * that index later; positions must lie within that array.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class GridItemAdapter extends BaseAdapter {
    final AppDetailTabView owner;

    GridItemAdapter(AppDetailTabView tabView) {
        this.owner = tabView;
    }

    @Override
    public int getCount() {
        return owner.getTabCount();
    }

    @Override
    public Object getItem(int i) {
        return this.owner.pageViews[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ListLoadMoreView pageView = this.owner.pageViews[i];
        if (pageView == null) {
            pageView = new GridItemView(this, owner.getActivity(), i);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.owner.pageViews[i] = pageView;
        }
        return pageView;
    }
}
