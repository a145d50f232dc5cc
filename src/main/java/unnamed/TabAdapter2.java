/*
 * Supplies tab header views for AppDetailTabView, one per tab from getTabCount, each titled by
 * getTabTitle(position). getView reuses convertView when it is a TabItem and otherwise builds one;
 * getItem yields null, and the id is the position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import anzhi.pad.R;

class TabAdapter2 extends BaseAdapter {
    final AppDetailTabView owner;

    TabAdapter2(AppDetailTabView tabView) {
        this.owner = tabView;
    }

    @Override
    public int getCount() {
        return this.owner.getTabCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabItem tabItem;
        if ((convertView != null) && ((convertView instanceof TabItem))) {
            tabItem = (TabItem) convertView;
        } else {
            tabItem = new TabItem(owner.getActivity().getViewContext(), 0, false);
            // The subtitle color is set only on a new TabItem; reused ones keep theirs.
            tabItem.setSubtitleColor(owner.getActivity().resolveColor(R.color.navi_bubble));
        }
        // Size, color list and title are reapplied on each bind, and the subtitle is hidden every
        // time.
        tabItem.setTitleTextSize(0, (float) owner.getActivity().getDimenPixels(R.dimen.tab_item_text_size));
        tabItem.setTitleColor(owner.getActivity().resolveColorList(R.color.tab_tag));
        tabItem.setTitle(this.owner.getTabTitle(position));
        tabItem.setSubtitleVisible(false);
        return tabItem;
    }
}
