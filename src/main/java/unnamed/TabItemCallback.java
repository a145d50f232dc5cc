package unnamed;

import android.view.View;

/**
 * <p>
 * Page state layout that delegates to the host of its tab bar owner.
 * 
 * 
 */
class TabItemCallback extends StateLayout {

	/**
	 * tab page
	 */
	final TabBarOwner owner;

	/**
	 * position of page
	 */
	final int position;

	/**
	 * Constructor.
	 * 
	 * @param owner tab page
	 * @param activity the hosting activity
	 * @param position the position of tab
	 */
	TabItemCallback(TabBarOwner owner, ActivityContext activity, int position) {
		super(activity);
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Every override forwards to owner.host with this page's fixed position, so one instance
	 * serves exactly one tab.
	 */
	@Override
	public boolean loadData(View caller) {
		return owner.host.loadPage(position, caller);
	}

	@Override
	public View createContentView() {
		return owner.host.createPageView(position);
	}

	@Override
	public void refresh() {
		owner.host.refreshPage(position);
	}

	@Override
	public boolean shouldShowContent() {
		// Content shows only if the host reports this page enabled.
		return owner.host.isPageEnabled(position);
	}

	@Override
	public CharSequence getNoContentText() {
		// StateLayout's constructor asks before owner is set; null keeps the layout's text then.
		return owner == null ? null : owner.host.getEmptyText(position);
	}
}
