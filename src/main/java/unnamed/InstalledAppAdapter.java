/*
 * Shows installed apps as a sectioned grid whose groups are ListHeaderItem objects holding
 * InstalledApp entries. A row's popup offers launch, settings and detail, and its main button
 * uninstalls. Package and download-manager callbacks replace the items with fresh app lists,
 * evicting cached drawables for changed or added packages. selectedPackage keeps an open popup
 * across rebinding and is set and cleared by the selection callbacks.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.List;

public class InstalledAppAdapter extends BaseLoadMoreAdapter implements GridItemClickListener,
		ItemActionListener, ListCallback, DownloadStatusListener, GridViewListener,
		PackageListener2 {

	private boolean registered = false;

	public InstalledAppAdapter(ActivityContext context, List<?> items, PinnedHeaderGridView config) {
		super(context, items, config);
		setEditable(false);
	}

	/**
	 * Gives the group's title, an empty string for an out-of-range index, and null for a section
	 * that is not a ListHeaderItem.
	 */
	protected CharSequence getSectionTitle(int groupPosition) {
		String tips = "";
		if (groupPosition < 0 || groupPosition >= getSections().length) {
			return tips;
		}
		Object o = getSections()[groupPosition];
		tips = o instanceof ListHeaderItem ? ((ListHeaderItem) o).getTitle() : null;
		return tips;
	}

	@Override
	public int getChildCount(int groupPosition) {
		// Out-of-range groups count as empty; each in-range group is assumed to be a
		// ListHeaderItem.
		if (groupPosition >= 0 && groupPosition < items.size()) {
			ListHeaderItem section = (ListHeaderItem) items.get(groupPosition);
			return section.getCount();
		}
		return 0;
	}

	@Override
	public Object getChild(int position, int groupPosition, int childPosition) {
		if (groupPosition >= 0 && groupPosition < items.size()) {
			ListHeaderItem section = (ListHeaderItem) items.get(groupPosition);
			if (childPosition >= 0 && childPosition < section.getCount()) {
				return section.getItem(childPosition);
			}
		}
		return null;
	}

	@Override
	protected ViewHolder getGroupView(int position, int groupIndex, int childIndex, ViewHolder convertView) {
		// A recycled header keeps its old section data and only its name is updated. Only the cell
		// with childIndex 0 shows the title.
		SectionHeaderItem header;
		if (convertView instanceof SectionHeaderItem) {
			header = (SectionHeaderItem) convertView;
		} else {
			header = new SectionHeaderItem(getContext(), items.get(groupIndex));
			header.setName(getSectionTitle(groupIndex));
		}
		header.setCountVisible(false);
		header.setDescVisible(false);
		header.setOptionVisible(false);
		if (childIndex == 0) {
			header.setName(getSectionTitle(groupIndex));
		} else {
			header.setName("");
		}
		return header;
	}

	@Override
	protected ViewHolder getChildView(int position, int groupIndex, int childIndex, ViewHolder convertView) {
		// A child that is not an InstalledApp, including null out of range, yields a null view.
		Object o = getChild(position, groupIndex, childIndex);
		InstalledAppItem view = null;
		if (o instanceof InstalledApp) {
			InstalledApp app = (InstalledApp) o;
			if (convertView instanceof InstalledAppItem) {
				view = (InstalledAppItem) convertView;
				view.setData(app);
			} else {
				view = new InstalledAppItem(getContext(), this, app);
			}
			view.setCheckable(false);
			view.setActionListener(this);
			view.setListener(this);
			view.setPosition(position);
			
			view.getView().setBackgroundResource(R.drawable.bg_manage_grd_item);
			view.setOpIdle();
			// The op button is always the uninstall control here, and onAppActionClick carries it
			// out.
			view.setOpSelected(true);
			view.setOpText(getContext().getStringRes(R.string.uninstall));
			view.setOpBackgroundRes(R.drawable.ic_uninstall);
			AnimatedIconView iconView = (AnimatedIconView) view.getIconView();
			if (iconView != null) {
				iconView.setIconResource(R.drawable.ic_app_default);
			}
			bindAppItem(position, view, app);
		}
		return view;
	}

	private String selectedPackage;

	/**
	 * Reopens the popup only for the remembered package, then fills the title, the version line
	 * and the formatted size.
	 */
	private void bindAppItem(int position, InstalledAppItem item, InstalledApp app) {
		if ((null != selectedPackage) && app.getPackageName().equals(selectedPackage)) {
			item.showPopup(false);
		} else {
			item.hidePopup(false);
		}
		item.setTitle(app.getName());
		item.setBottomInfo(getContext().getStringRes(R.string.version)
				+ app.getVersionName());
		item.setTopInfo(SizeFormatter.formatSize(app.getSizeBytes()) + "");
	}

	@Override
	protected ViewHolder getPlaceholderView(int position, int groupIndex, int childIndex, ViewHolder convertView) {
		InstalledApp dummy = new InstalledApp();
		InstalledAppItem view = null;
		if (convertView instanceof InstalledAppItem) {
			view = (InstalledAppItem) convertView;
			view.setData(dummy);
		} else {
			view = new InstalledAppItem(getContext(), this, dummy);
		}
		view.getView().setBackgroundDrawable(getContext().getDrawableRes(R.drawable.bg));
		view.setCheckable(true);
		view.setTitle("");
		view.setIconDrawable((Drawable) null, false);
		view.setTopInfo("");
		view.setBottomInfo("");

		view.setOpSelected(false);
		view.setOpText("");
		return view;
	}

	@Override
	public void attachGridView(AbsListView view) {
		super.attachGridView(view);
		if (view instanceof MarketGridView) {
			PopupPositioner wall = ((MarketGridView) view).initTouchSlop();
			if (wall != null) {
				wall.setGridListener(this);
			}
		}
	}

	/**
	 * Adds the adapter to the download manager as general, package and item listener. When the
	 * registered flag is set, it first unregisters from the context and resets the flag.
	 */
	public void registerListeners() {
		if (registered) {
			getContext().unregisterListener(this);
			registered = false;
		}
		getDownloadManager().addListener(this);
		getDownloadManager().addPackageListener(this);
		getDownloadManager().addItemListener(this);
	}

	@Override
	public View newView() {
		return null;
	}

	@Override
	public SectionHeaderItem createHolder() {
		return new SectionHeaderItem(getContext(), null);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object invoker = view.getTag();
		if (invoker instanceof InstalledAppItem) {
			((InstalledAppItem) invoker).togglePopup(true);
		}
	}

	@Override
	public void onAction(int action, InstalledAppItem item) {
		Object invoker = item.getData();
		item.hidePopup(false);
		switch (action) {
		case 2:
			if (invoker instanceof InstalledApp) {
				InstalledApp app = (InstalledApp) invoker;
				getContext().launchApp(app.getPackageName());
			}
			break;
		case 1:
			if (invoker instanceof InstalledApp) {
				InstalledApp app = (InstalledApp) invoker;
				getDownloadManager().openAppSettings(app);
			}
			break;
		case 0:
			if (invoker instanceof InstalledApp) {
				InstalledApp installedApp = (InstalledApp) invoker;
				InstalledAppCache cache = InstalledAppCache.getInstance(getContext());
				// A package that the cache does not mark visible gets a toast and no detail page.
				if (!cache.isVisible(installedApp.getPackageName())) {
					getContext().showToast(
							R.string.toast_software_not_included_or_removed,
							Toast.LENGTH_SHORT);
					break;
				}
				NavigationPath.append2(7536641);
				AppInfo app = new AppInfo();
				app.setAppId(installedApp.getSize());
				app.setPackageName(installedApp.getPackageName());
				app.setName(installedApp.getName());
				ActivityContext context = getContext();
				if (context instanceof MainActivity) {
					((MainActivity) context).openAppDetail(app);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAppActionClick(AppItemView item) {
		// Casts without a check, so every row's data must be an InstalledApp.
		InstalledApp app = (InstalledApp) item.getData();
		getImageManager().uninstallPackage(getContext(), app.getPackageName());
	}

	@Override
	public void onItemSelected(InstalledApp app) {
	}

	@Override
	public void onRefresh() {
		setItems(getDownloadManager().getApps());
	}

	@Override
	public void onPackageInfo(PackageInfo packageInfo, boolean isRemoved) {
		setItems(getDownloadManager().getApps());
	}

	@Override
	public void onPackageName(String packageName, boolean isRemoved) {
		// Evicts the package's cached drawable before the list is reloaded.
		if (packageName != null) {
			DrawableCache.remove(packageName);
		}
		setItems(getDownloadManager().getApps());
	}

	@Override
	protected int fetchPage(List items, int startIndex, int endIndex) {
		return 0;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onAdded(String[] packages) {
		for (String packageName : packages) {
			DrawableCache.remove(packageName);
		}
		setItems(getDownloadManager().getAppsFor(packages));
	}

	@Override
	public void onRemoved(String[] packages) {
		// Sets the items from the manager's list with the given packages filtered out.
		setItems(getDownloadManager().filterOut(packages));
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (view != null) {
			Object o = view.getTag();
			if (o instanceof InstalledAppItem) {
				((InstalledAppItem) o).togglePopup(true);
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void onItemSelectionStart(PopupListLayout e) {
		List<ViewHolder> items = getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			ViewHolder item = items.get(i);
			if ((item instanceof InstalledAppItem)
					&& ((InstalledAppItem) item).onPopupShown(e)) {
				InstalledAppItem view = (InstalledAppItem) item;
				selectedPackage = ((InstalledApp) view.getData()).getPackageName();
				break;
			}
		}
	}

	@Override
	public void onItemSelectionEnd(PopupListLayout e, boolean isRequest) {
		List<ViewHolder> items = getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			ViewHolder item = items.get(i);
			if ((item instanceof InstalledAppItem)
					&& ((InstalledAppItem) item).setPopupState(e, isRequest)) {
				InstalledAppItem view = (InstalledAppItem) item;
				if ((null != selectedPackage)
						&& ((InstalledApp) view.getData()).getPackageName().equals(
								selectedPackage)) {
					selectedPackage = null;
				}
				break;
			}
		}
	}
}
