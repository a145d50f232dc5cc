/*
 * Supplies the tab bar with one TabItem title per page of AbstractTabPageLayout; the count comes
 * from getPageCount. getView reuses a TabItem when given one, and sets subtitle color and text
 * size only on new items. It sets the title color and title on every bind, then lets the owner
 * adjust the item through onPageBound.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import anzhi.pad.R;

/**
 * <p>
 * Simply generates the page titles.
 * 
 */
class TabAdapter extends BaseAdapter {

	/**
	 * host view.
	 */
	final AbstractTabPageLayout owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the tab page layout.
	 */
	TabAdapter(AbstractTabPageLayout owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		// Tabs have no backing item; the position serves as the id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TabItem v;
		if (convertView instanceof TabItem) {
			v = (TabItem) convertView;
		} else {
			v = new TabItem(owner.getActivity().getUiContext(), 0, false);
			v.setSubtitleColor(owner.getActivity().loadColor(R.color.navi_bubble));
			v.setTitleTextSize(0, owner.getActivity().getDimensionSize(
					R.dimen.tab_item_text_size));
		}
		v.setTitleColor(owner.getActivity().loadColorStateList(R.color.tab_tag));
		v.setTitle(owner.getPageTitle(position));
		v.setSubtitleVisible(false);

		// Runs after the defaults are set, so the owner's changes override them.
		owner.onPageBound(position, v);

		return v;
	}
}
