/*
 * Drives a two-group grid of app updates, where each group is an ItemList tagged by its selected
 * index: 0 for the update group and 1 for the group titled from the ignored-section string.
 * buildSections creates or refills those two lists, and refresh feeds it the visible and pending
 * update lists from the download manager. The adapter registers itself as several download,
 * package and refresh listeners. Single-id events redraw only the matching visible row on the UI
 * thread, while broader events rebuild both sections. selectedPackage remembers which row's popup
 * is open, so rebinding a recycled view can restore that popup.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateAdapter extends BaseLoadMoreAdapter implements TaskListener,
		ProgressListener, GridItemClickListener, SectionListener, ItemStateListener,
		GridViewListener, StatusListener, RefreshListener2, PackageListener2 {

	/**
	 * Package name of the row whose popup is open. It is set when a popup shows and cleared when
	 * that popup closes, when the download count changes or when a cancel is confirmed.
	 * bindItemState reads it to reopen the popup on rebind. It is package-private so
	 * DeleteDownloadListener can clear it.
	 */
	String selectedPackage;

	/**
	 * Set by unregisterListeners. registerListeners checks it, unregisters the adapter from the
	 * context and resets it before adding the manager listeners again.
	 */
	private boolean paused2 = false;

	public AppUpdateAdapter(ActivityContext context, List<?> items, PinnedHeaderGridView config) {
		super(context, items, config);
		setEditable(false);
	}

	/**
	 * Nothing is loaded page by page here, because sections are filled through updateSections;
	 * this reports zero and hasMore is always false.
	 */
	@Override
	protected int fetchPage(List items, int startIndex, int endIndex) {
		return 0;
	}

	@Override
	public void attachGridView(AbsListView view) {
		super.attachGridView(view);
		// Only a MarketGridView supplies a popup positioner, which may be null; other grids get
		// just the base attachment.
		if (view instanceof MarketGridView) {
			PopupPositioner wall = ((MarketGridView) view).initTouchSlop();
			if (wall != null) {
				wall.setGridListener(this);
			}
		}
	}

	@Override
	public int getChildCount(int groupPosition) {
		// Out-of-range groups count as empty, so callers may probe any index; each in-range group
		// is assumed to be an ItemList.
		if (groupPosition >= 0 && groupPosition < items.size()) {
			ItemList section = (ItemList) items.get(groupPosition);
			return section.count();
		}
		return 0;
	}

	@Override
	public Object getChild(int position, int groupPosition, int childPosition) {
		if (groupPosition >= 0 && groupPosition < items.size()) {
			ItemList section = (ItemList) items.get(groupPosition);
			if (childPosition >= 0 && childPosition < section.count()) {
				return section.getItem(childPosition);
			}
		}
		return null;
	}

	/**
	 * Builds or rebinds the header cell for a group. Only the cell with childIndex 0 carries the
	 * title text; later cells are blanked, and in group 0 those later cells show the option button
	 * instead.
	 */
	@Override
	protected ViewHolder getGroupView(int position, int groupIndex, int childIndex, ViewHolder convertView) {
		ItemList section = (ItemList) items.get(groupIndex);
		SectionHeaderItem view;
		if (convertView instanceof SectionHeaderItem) {
			view = (SectionHeaderItem) convertView;
			view.setData(section);
		} else {
			view = new SectionHeaderItem(getContext(), section);
			view.setListener(this);
		}
		view.getView().setVisibility(View.VISIBLE);
		// The section type is the ItemList's selected index: 0 for updates, 1 for the other group,
		// or -1. For -1, only the default height and visibility set above apply.
		int sectionIndex = getSectionType(groupIndex);
		view.getView().setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getContext()
						.getDimensionPixelSize(R.dimen.manage_section_height)));
		if (sectionIndex == 0) {
			view.setDescVisible(false);
			view.setCountVisible(false);
			// An empty section keeps its header object but hides it at zero height, so the grid
			// leaves no gap for it.
			if (getChildCount(groupIndex) <= 0) {
				view.getView().setVisibility(View.INVISIBLE);
				view.getView().setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			} else {
				view.getView().setVisibility(View.VISIBLE);
				if (childIndex == 0) {
					// The first cell shows the traffic tip from formatSizeTips, or an empty string
					// when the total size is zero.
					view.setName(formatSizeTips(section.getItems()));
					view.setOptionVisible(false);
				} else {
					view.setName("");
					view.setOptionVisible(true);
					view.setOptionText(getContext().getString(
							R.string.section_update_btn_txt));
				}
			}
		} else if (1 == sectionIndex) {
			view.setOptionVisible(false);
			view.setDescVisible(false);
			if (getChildCount(groupIndex) <= 0) {
				view.getView().setVisibility(View.INVISIBLE);
				view.getView().setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			} else {
				view.getView().setVisibility(View.VISIBLE);
				if (childIndex == 0) {
					// The second group's first cell shows the section title and its item count.
					view.setName(section.getTitle());
					view.setUpdateCount(section.count());
					view.setCountVisible(true);
				} else {
					view.setName("");
					view.setCountVisible(false);
				}
			}
		}
		return view;
	}

	/**
	 * Adds the same five listeners that unregisterListeners removes, so the two can be called as a
	 * pair each time the screen comes and goes.
	 */
	public void registerListeners() {
		if (paused2) {
			getContext().unregisterListener(this);
			paused2 = false;
		}
		getImageManager().addDownloadListener(this);
		// The cast chooses which overload receives the adapter, since the adapter implements
		// several listener interfaces.
		getImageManager().addIdListener((ProgressListener) this);
		getDownloadManager().addPackageListener(this);
		getDownloadManager().addUpdateListener(this);
		getDownloadManager().addRefreshListener(this);
	}

	public void unregisterListeners() {
		getImageManager().removeDownloadListener(this);
		getImageManager().removeIdListener((ProgressListener) this);
		getDownloadManager().removePackageListener(this);
		getDownloadManager().removeUpdateListener(this);
		getDownloadManager().removeRefreshListener(this);
		paused2 = true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Row views keep their holder in the view tag; a tap toggles that row's popup.
		Object invoker = view.getTag();
		if (invoker instanceof UpdateItemView) {
			((UpdateItemView) invoker).togglePopup(true);
		}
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
	public boolean hasMore() {
		return false;
	}

	@Override
	protected boolean isResponseOk(int rc) {
		return true;
	}

	/**
	 * Asks before cancelling. The message names the app, or uses the delete-downloaded wording
	 * when the item is in state 2. The confirm button runs DeleteDownloadListener, which cancels
	 * by task id. A null task returns without a dialog.
	 */
	private void confirmCancelDownload(final AppTask task, final UpdateItemView item) {
		if (null == task)
			return;
		String message = String.format(
				getContext().getString(R.string.dlg_msg_cancel_download), task.getName());
		if (2 == item.getState())
			message = getContext().getString(R.string.dlg_msg_delete_downloaded);
		getContext().showDialog(0, null, message,
				null, new DeleteDownloadListener(this, task), null, null);
	}

	@Override
	public void onStateChanged(int state, UpdateItemView view) {
		AppTask task = (AppTask) view.getData();
		long appId = task.getId();
		view.hidePopup(false);
		switch (state) {
		case 0:
			// The navigation code that is appended depends on whether the row is in mode 1.
			if (1 == view.getMode()) {
				NavigationPath.append2(7405573);
			} else {
				NavigationPath.append2(7405570);
			}
			// Builds a minimal AppInfo holding the id, package and name. The detail page opens
			// only when the host is a MainActivity.
			AppInfo app = new AppInfo();
			app.setAppId(appId);
			app.setPackageName(task.getPackageName());
			app.setName(task.getAppName());
			ActivityContext context = getContext();
			if (context instanceof MainActivity) {
				((MainActivity) context).openAppDetail(app);
			}
			break;
		case 1:
			getImageManager().uninstallPackage(getContext(), task.getPackageName());
			break;
		case 2:
			((UpdateItemView) view).hidePopup(false);
			String packageName = ((AppTask) view.getData()).getPackageName();
			InstalledAppCache.getInstance(getContext()).scheduleUpdate(
					new String[] { packageName });
			break;
		case 3:
			view.hidePopup(false);
			confirmCancelDownload(task, view);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAppActionClick(AppItemView appTask) {
		if (appTask instanceof UpdateItemView) {
			UpdateItemView view = (UpdateItemView) appTask;
			AppTask task = (AppTask) view.getData();
			if (1 == view.getMode()) {
				InstalledAppCache.getInstance(getContext()).confirmUpdates(
						new String[] { task.getPackageName() });
			} else if (view.getMode() == 0) {
				final long appId = task.getId();
				final DownloadManager dm = getImageManager();
				switch (view.getState()) {
				case 0:
					NavigationPath.append2(7405569);
					task.setPosition(appTask.getPosition());
					getImageManager().download(getContext(), task);
					break;
				case 1:
					dm.pauseById(appId);
					break;
				case 2:
					getImageManager().installById(appId, false, false);
					break;
				case 5:
					NavigationPath.append2(7405569);
					task.setPosition(appTask.getPosition());
					getImageManager().download(getContext(), task);
					break;
				case 6:
					dm.startDownloadById(getContext(), appId);
					break;
				case 7:
					dm.pauseById(appId);
					break;
				case 8:
					NavigationPath.append2(7405571);
					dm.startById(getContext(), appId);
					break;
				case 10:
					getImageManager().deleteById(appId);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void refresh() {
		updateSections(getDownloadManager().getVisibleUpdates(), getDownloadManager()
				.getPendingUpdates());
	}

	public void updateSections(List<?> updates, List<?> ignored) {
		setItems(buildSections(getContext(), items, updates, ignored));
	}

	/**
	 * When originals is null, creates the two sections and tags them 0 and 1, the values
	 * getSectionType reads. Otherwise it clears and refills the first two entries of originals in
	 * place, so originals must already hold two ItemLists.
	 */
	public static List<?> buildSections(ActivityContext context, List<?> orignials,
			List<?> updates, List<?> ignored) {
		List<Object> list = null;
		ItemList section;
		if (orignials == null) {
			list = new ArrayList<Object>(2);
			// The update section has an empty title; its header text comes from formatSizeTips
			// instead.
			section = new ItemList("");
			section.setSelectedIndex(0);
			section.addItems(updates);
			list.add(section);

			section = new ItemList(context.getStringRes(R.string.section_ignored));
			section.setSelectedIndex(1);
			section.addItems(ignored);
			list.add(section);
		} else {
			list = (List) orignials;
			section = (ItemList) list.get(0);
			section.clearItems();
			section.addItems(updates);

			section = (ItemList) list.get(1);
			section.clearItems();
			section.addItems(ignored);
		}
		return list;
	}

	/**
	 * Finds each visible UpdateItemView whose task id matches and posts its refresh through
	 * runOnUiThread, so the view is touched on the UI thread. An index error during the scan is
	 * logged and ends the scan.
	 */
	private void refreshItemById(long appId) {
		try {
			List<ViewHolder> items = getVisibleItems();
			for (int i = 0; i < items.size(); i++) {
				ViewHolder item = items.get(i);
				if (item instanceof UpdateItemView) {
					UpdateItemView view = (UpdateItemView) item;
					AppTask task = (AppTask) view.getData();
					if (task.getId() == appId) {
						getContext().runOnUiThread(new RefreshItemRunnable(this, view));
					}
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			Logger.logError(ex);
		}
	}

	@Override
	public void onDone(long id) {
		refreshItemById(id);
	}

	@Override
	public void onDoneWithFlag(long id, boolean notFound) {
		if (!notFound)
			refreshItemById(id);
	}

	@Override
	public void onFailed(long appId) {
		refreshItemById(appId);
	}

	@Override
	public void onTask(DownloadTask task) {
		refreshItemById(task.getId());
	}

	@Override
	public void onIdsLimit(long[] appIds, int limit) {
		// One id redraws just that row; any other count, zero included, rebuilds both sections.
		if (appIds.length == 1) {
			refreshItemById(appIds[0]);
		} else {
			refresh();
		}
	}

	@Override
	public void onRange(long appId, int position, int size) {
		refreshItemById(appId);
	}

	@Override
	public void onIds(long[] appIds) {
		refresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onItemChanged(int status, int percent, String message) {
		refresh();
	}

	@Override
	public void onDownloadCountChanged(int section) {
		// Forgets the open popup, so the rebuilt rows all come back closed.
		selectedPackage = null;
		refresh();
	}

	@Override
	public void onPackageInfo(PackageInfo packageInfo, boolean isRemoved) {
		refresh();
	}

	@Override
	public void onPackageName(String packageName, boolean isRemoved) {
		refresh();
	}

	@Override
	public void onSectionClick(Object section) {
		if (section instanceof ItemList) {
			ItemList items = (ItemList) section;
			if ((items.getSelectedIndex() == 0)
					&& !DownloadManager.getInstance(getContext()).isPendingStart()) {
				List itemsList = items.getItems();
				if ((itemsList != null) && (itemsList.size() > 0)) {
					NavigationPath.append2(7405572);
					getImageManager().batchDownload(getContext(), itemsList);
				}
			}
		}
	}

	@Override
	public void onItemSelectionStart(PopupListLayout event) {
		List<ViewHolder> items = getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			ViewHolder item = items.get(i);
			if ((item instanceof UpdateItemView)
					&& ((UpdateItemView) item).onPopupShown(event)) {
				UpdateItemView view = ((UpdateItemView) item);
				selectedPackage = ((AppTask) view.getData()).getPackageName();
				break;
			}
		}
	}

	@Override
	public void onItemSelectionEnd(PopupListLayout event, boolean isRequest) {
		List<ViewHolder> items = getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			ViewHolder item = items.get(i);
			if ((item instanceof UpdateItemView)
					&& ((UpdateItemView) item).setPopupState(event, isRequest)) {
				UpdateItemView view = (UpdateItemView) item;
				if ((null != selectedPackage)
						&& ((AppTask) view.getData()).getPackageName().equals(
								selectedPackage)) {
					selectedPackage = null;
				}
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (view != null) {
			Object o = view.getTag();
			if (o instanceof UpdateItemView) {
				((UpdateItemView) o).togglePopup(true);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Sums the full size of each non-null task, and for tasks with a delta the bytes saved (full
	 * minus delta size). For example, tasks of 10 MB and 6 MB with a 2 MB delta on the second give
	 * 16 MB total and 4 MB saved. Positive savings pick the saved-traffic text, otherwise a
	 * positive total picks the total text, and otherwise the result is empty.
	 */
	private String formatSizeTips(List<?> list) {
		String tips = "";
		int size = list.size();
		int flowrate = 0;
		int savedFlowrate = 0;
		for (int i = 0; i < size; i++) {
			AppTask task = (AppTask) list.get(i);
			if (task != null) {
				flowrate = flowrate + (int) task.getSizeValue();
				if (task.isDeltaAvailable()) {
					savedFlowrate = savedFlowrate
							+ (int) (task.getSizeValue() - task.getDeltaSize());
				}
			}
		}
		if (flowrate > 0) {
			if (savedFlowrate > 0) {
				String saved = SizeFormatter.formatSize(savedFlowrate);
				tips = getContext().getString(R.string.update_save_flowrate_txt, saved) + "";
			} else {
				String flow = SizeFormatter.formatSize(flowrate);
				tips = getContext().getString(R.string.update_flowrate_txt, flow) + "";
			}
		}
		return tips;
	}
	
	@Override
	protected ViewHolder getChildView(int position, final int groupPosition,
			int childPosition, ViewHolder convertView) {
		Object child = getChild(position, groupPosition, childPosition);
		UpdateItemView itemView = null;
		if (!(child instanceof AppTask)) {
			return itemView;
		}
		final AppTask task = (AppTask) child;
		if ((convertView instanceof UpdateItemView)) {
			itemView = (UpdateItemView) convertView;
			itemView.bindItem(task);
			itemView.setPosition2(getSectionType(groupPosition));
		} else {
			itemView = new UpdateItemView(getContext(), this, task,
					getSectionType(groupPosition));
			itemView.bindItem(task);
		}

		itemView.setArrowVisible(true);
		itemView.setListener((GridItemClickListener) this);
		itemView.setListener((ItemStateListener) this);
		itemView.getView().setBackgroundResource(R.drawable.bg_manage_grd_item);

		itemView.setActionsDisabled(false);
		itemView.setOpVisible(true);
		itemView.setPosition(position);
		bindItemState(position, itemView, task, groupPosition);
		final PopupIconMenu menu = itemView.getPopupMenu();

		AnimatedIconView iconView = (AnimatedIconView) itemView.getIconView();
		if (iconView != null) {
			iconView.setIconResource(R.drawable.ic_app_default);
		}

		// In ignored rows, popup items 2 and 3 are hidden, and the op button shows the
		// ignore_cancel text over a cancel icon.
		if (1 == getSectionType(groupPosition)) {
			itemView.setOpIdle();
			if (menu != null) {
				itemView.getPopupMenu().setItemVisibility(2, false);
				itemView.getPopupMenu().setItemVisibility(3, false);
			}
			itemView.getOpView().setTextSizeRes(R.dimen.update_list_item_ignored_op_text_size);
			itemView.setOpBackgroundRes(R.drawable.ic_cancel);
			itemView.setOpText(getContext().getText(R.string.ignore_cancel));
		} else {
			// Update rows with a positive id and a known delta version use the delta text size;
			// all others use the normal size.
			if ((task.getId() > 0)
					&& (InstalledAppCache.getInstance(getContext()).getDeltaVersion(task
							.getId()) != null)) {
				itemView.getOpView().setTextSizeRes(R.dimen.update_list_item_delta_op_text_size);
			} else {
				itemView.getOpView().setTextSizeRes(R.dimen.list_item_op_text_size);
			}
		}
		return itemView;
	}

	/**
	 * Reads the selected index stored on the section, as set by buildSections. It gives -1 for an
	 * out-of-range group or a section that is not an ItemList.
	 */
	private int getSectionType(int groupPosition) {
		int sectionType = -1;
		if (groupPosition >= 0 && groupPosition < getSections().length) {
			Object o = getSections()[groupPosition];
			sectionType = o instanceof ItemList ? ((ItemList) o)
					.getSelectedIndex() : -1;
		}
		return sectionType;
	}

	/**
	 * Reopens the popup only for the remembered package. The installed and new versions are shown
	 * only when the cache has a non-empty version name for the package.
	 */
	private void bindItemState(int position, UpdateItemView itemView, AppTask task,
			int groupPosition) {
		if ((null != selectedPackage) && task.getPackageName().equals(selectedPackage)) {
			itemView.showPopup(false);
		} else {
			itemView.hidePopup(false);
		}

		itemView.setTitle(task.getName());
		if (!StringUtils.isEmpty(task.getPackageName())) {
			InstalledApp app = InstalledAppCache.getInstance(getContext()).getApp(
					task.getPackageName());
			if ((app != null) && !StringUtils.isEmpty(app.getVersionName())) {
				itemView.setBottomLeftText(getContext().getStringRes(R.string.version)
						+ app.getVersionName());
				itemView.setBottomRightText(task.getVersionName());
			}
		}

		// The top line is the size text from formatDelta, built from the task's size and id.
		itemView.setTopInfo(InstalledAppCache.formatDelta(getContext(),
				task.getSizeValue(), task.getId()));
	}

	@Override
	protected ViewHolder getPlaceholderView(int position, int groupPosition,
			int childPosition, ViewHolder convertView) {
		AppTask dummy = new AppTask();
		UpdateItemView itemView = null;
		if (convertView instanceof UpdateItemView) {
			itemView = (UpdateItemView) convertView;
		} else {
			itemView = new UpdateItemView(getContext(), this, dummy, -1);
		}
		itemView.getView().setBackgroundDrawable(getContext().getDrawableRes(R.drawable.bg));
		itemView.setTitle("");
		itemView.setIconDrawable((Drawable) null, false);
		itemView.setBottomLeftText("");
		itemView.setBottomRightText("");
		itemView.setArrowVisible(false);
		itemView.setTopInfo("");
		itemView.setActionsDisabled(true);
		itemView.setOpVisible(false);
		return itemView;
	}

}
