/*
 * Shows all downloads in a two-section grid. buildSections sorts the download manager's tasks into
 * an in-progress section (type 0) and a finished section (type 1, status 5 or 6). Manager events,
 * subscribed in onResume and dropped in onPause, either rebuild both sections through refresh or
 * redraw the single row with a matching id. Row taps and popup menu actions turn a row's state
 * into manager calls or confirmation dialogs, whose listeners cancel tasks by id. selectedPackage
 * remembers which row's popup is open across rebinds: the popup selection callbacks set and clear
 * it, and both delete listeners clear it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageDownloadAdapter extends BaseLoadMoreAdapter
        implements
            TaskListener,
            ProgressListener,
            DownloadItemClickListener,
            DownloadStateListener,
            SectionListener,
            GridViewListener
{

    public ManageDownloadAdapter(ActivityContext cx,
            List items, PinnedHeaderGridView config)
    {
        super(cx, items, config);

        // Every download arrives at once from the manager, so paging stays off; fetchPage and
        // hasMore agree with this.
        setLoadMoreEnabled(false);
    }

    @Override
    public void attachToGrid(AbsListView grid) {
        super.attachToGrid(grid);

        // Only a MarketGridView supplies a PopupPositioner, and registering with it routes popup
        // selection events to onItemSelectionStart and onItemSelectionEnd.
        if (grid instanceof MarketGridView) {
            PopupPositioner helper = ((MarketGridView)grid).initTouchSlop();
            if (helper != null) {
                helper.setGridListener(this);
            }
        }
    }

    @Override
    protected int fetchPage(List result, int startIndex, int count) {
        return 0;
    }

    @Override
    public int getSectionSize(int sect) {
        // An out-of-range section reports size 0, which makes getGroupView collapse its header.
        return sect >= 0 && sect < items.size() ?
                ((ManageSection)items.get(sect)).getCount() : 0;
    }

    /**
     * Reads from getSections() rather than items. It returns -1 when the index is out of range or
     * the entry is not a ManageSection, and getGroupView then takes its type 1 branch.
     */
    private int getSectionType(int sect) {
        int type = -1;

        if (sect >= 0 && sect < getSections().length) {
            Object item = getSections()[sect];
            if (item instanceof ManageSection) {
                ManageSection section = (ManageSection)item;
                type = section.getType();
            }
        }

        return type;
    }

    @Override
    public Object getChild(int sectionId, int sect, int pos) {
        // Out-of-range section or position indexes give null, which getChildView turns into no
        // view.
        if (sect >= 0 && sect < items.size()) {
            ManageSection section = (ManageSection)items.get(sect);
            if (pos >= 0 && pos < section.getCount()) {
                return section.getTask(pos);
            }
        }

        return null;
    }

    @Override
    protected ViewHolder getGroupView(int sectionId, int sect, int pos,
            ViewHolder holder) {

        SectionHeaderItem view = null;
        if (holder instanceof SectionHeaderItem) {
            view = (SectionHeaderItem)holder;
            view.setData(items.get(sect));
        } else {
            view = new SectionHeaderItem(getContext(), items.get(sect));
        }
        view.setListener(this);

        ManageSection section = (ManageSection)items.get(sect);

        int type = getSectionType(sect);
        // Every header first gets the standard section height; an empty section then overrides it
        // to 0.
        view.getView().setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                this.getContext().getDimensionPixelSize(R.dimen.manage_section_height))
        );

        // In the in-progress section, only the header cell at pos 0 shows the title and count.
        // Other cells get a blank name and no option or description.
        if (type == 0) {
            // if there are no download info
            if (getSectionSize(sect) <= 0) {
                // Invisible alone would still take up space, so the height is also set to 0 to
                // hide the empty section completely.
                view.getView().setVisibility(View.INVISIBLE);

                view.getView().setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 0));
            } else {
                view.getView().setVisibility(View.VISIBLE);

                view.setOptionVisible(false);
                view.setDescVisible(false);

                if (pos == 0) {
                    view.setName(section.getTitle());
                    view.setUpdateCount(section.getCount());
                    view.setCountVisible(true);
                } else {
                    view.setName(" ");
                    view.setCountVisible(false);
                }
            }
        } else {
            // if there are no download info
            if (getSectionSize(sect) <= 0) {
                view.getView().setVisibility(View.INVISIBLE);

                view.getView().setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 0));
            } else {
                view.getView().setVisibility(View.VISIBLE);

                view.setDescVisible(false);

                // In the finished section, pos 0 carries the title and count. The other header
                // cells show the clean-all option and the total size, and a click on this section
                // is handled by onSectionClick.
                if (pos == 0) {
                    view.setName(section.getTitle());
                    view.setUpdateCount(section.getCount());
                    view.setCountVisible(true);
                    view.setOptionVisible(false);
                    view.setDescVisible(false);
                } else {
                    view.setName(" ");
                    view.setCountVisible(false);
                    view.setOptionVisible(true);
                    view.setDescVisible(true);
                    view.setOptionText(
                            getContext().getString(R.string.download_clean_all));
                    // The size text sums the progress of every task in the section.
                    view.setDescText(
                            getContext().getString(R.string.total_file_size,
                                    formatTotalSize(section.getTasks())));
                }
            }
        }

        return view;
    }

    @Override
    protected ViewHolder getChildView(int sectionId, int sect, int pos,
            ViewHolder holder) {
        Object item = getChild(sectionId, sect, pos);

        // Positions with no task produce no row view.
        if (!(item instanceof DownloadTask)) {
            return null;
        }

        DownloadTask task = (DownloadTask)item;
        DownloadItemView view = null;
        if (holder instanceof DownloadItemView) {
            view = (DownloadItemView)holder;
            view.setItem(task);
        } else {
            view = new DownloadItemView(getContext(), this, task);
        }
        // Menu suppression is reset on every bind, because getEmptyView creates its placeholders
        // with it switched on.
        view.setMenuSuppressed(false);
        view.setClickListener(this);
        view.setStateListener(this);
        view.setPosition(sectionId);

        AnimatedIconView iconView = (AnimatedIconView)view.getIconView();
        if (iconView != null) {
            // The icon is reset to the default on each bind, so a reused row never keeps the
            // previous task's icon.
            iconView.setIconResource(R.drawable.ic_app_default);
        }

        view.getView().setBackgroundResource(
                R.drawable.bg_manage_grd_item);

        // Without a selected package, every bound row hides its popup.
        if (selectedPackage != null &&
                task.getPackageName().equals(selectedPackage)) {
            // the item selected, don't need to dismiss the menu
            view.showPopup(false);
        } else {
            // does not selected, should dismiss the menu
            view.hidePopup(false);
        }

        // State 8 shows the download_failed text in the failure colour; every other state uses the
        // normal colour. State 1 then replaces the right-hand text with the task's speed.
        if (view.getState() == 8) {
            view.setProgressRightText(
                    getContext().getStringById(R.string.download_failed));
            view.setProgressRightColor(
                    getContext().getColorValue(R.color.manage_download_fail));
        } else {
            view.setProgressRightColor(
                    getContext().getColorValue(R.color.item_content));
        }

        if (view.getState() == 1) {
            view.setProgressRightText(((DownloadTask)view.getData()).meterSpeedText());
        }

        return view;
    }

    @Override
    protected ViewHolder getEmptyView(int sectionId, int sect, int pos,
            ViewHolder holder) {
        // Each call builds a new placeholder row around an empty DownloadTask, with blank texts,
        // no icon, no progress and the menu suppressed. The given holder is not reused.
        DownloadTask task = new DownloadTask();
        DownloadItemView empty = new DownloadItemView(getContext(), this, task);
        empty.setProgressVisible(false);
        empty.getView().setBackgroundResource(R.drawable.bg);
        empty.setMenuSuppressed(true);
        empty.setOpText(" ");
        empty.setIconDrawable((Drawable)null, false);
        empty.setTopInfo(" ");
        empty.setBottomInfoVisible(false);
        empty.setIconDrawable((Drawable)null, false);
        empty.setProgressRightVisible(false);
        empty.setProgressText(" ");

        return empty;
    }

    /**
     * Adds up getProgress over the list and formats the total. For example, progress values 1000
     * and 2500 give formatSize(3500, false); an empty list formats 0.
     */
    private String formatTotalSize(List tasks) {
        long downloadSize = 0;
        DownloadTask task = null;
        int count = tasks.size();

        for (int i = 0; i < count; ++i) {
            task = (DownloadTask)tasks.get(i);
            downloadSize += task.getProgress();
        }

        return SizeFormatter.formatSize(downloadSize, false);
    }

    public void onResume() {
        // The context registration happens only after an earlier onPause has set paused3, so a
        // first onResume does not register. The two manager listeners are added on every resume.
        if (paused3) {
            getContext().registerListener(this);
            paused3 = false;
        }
        
        getImageManager().addDownloadListener(this);
        getImageManager().addIdListener(this);
    }

    /**
     * Removes both manager listeners so no row updates or rebuilds run while paused. The flag
     * makes the next onResume register with the context again.
     */
    public void onPause() {
        getImageManager().removeDownloadListener(this);
        getImageManager().removeIdListener(this);
        paused3 = true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        // The row's DownloadItemView is stored in the clicked view's tag; any other tag is
        // ignored.
        Object tag = view.getTag();
        if (tag instanceof DownloadItemView) {
            DownloadItemView item = (DownloadItemView)tag;
            item.togglePopup(true);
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
    protected boolean isResponseOk(int result) {
        return true;
    }

    /**
     * Called from a row's popup menu; the popup is hidden whatever the state. State 0 opens the
     * app detail, state 1 asks before cancelling, and any other state only hides the popup.
     */
    @Override
    public void onStateChange(int state, DownloadItemView view) {
        DownloadTask task = (DownloadTask)view.getData();
        long id = task.getId();
        view.hidePopup(false);

        switch (state) {
            case 0: {
                // A navigation path entry is recorded before the app detail is opened, and the
                // detail only opens when the context is a MainActivity.
                NavigationPath.append2(6291457);
                AppInfo request = new AppInfo();
                request.setId(id);
                request.setPackageName(task.getPackageName());
                request.setTitle(task.getAppTitle());
                ActivityContext cx = getContext();
                if (cx instanceof MainActivity) {
                    ((MainActivity)cx).openAppDetail(request);
                }
                break;
            }
            case 1:
                confirmCancelDownload(task, view);
                break;
        }
    }

    @Override
    public void onItemClick2(DownloadItemView item) {
        long id = ((DownloadTask)item.getData()).getId();
        // Pause, start and restart go through the manager fetched here, while install and delete
        // fetch it again; both calls go through getImageManager.
        DownloadManager manager = getImageManager();

        // Maps the row's shown state to an action: 1 and 7 pause, 2 installs, 6 starts the
        // download, 8 logs a stats event and restarts, 9 deletes. Any other state does nothing.
        switch (item.getState()) {
        case 1:
            manager.pauseById(id);
            break;
        case 2:
            getImageManager().installById(id, false, false);
            break;
        case 6:
            manager.startDownloadById(getContext(), id);
            break;
        case 7:
            manager.pauseById(id);
            break;
        case 8:
            NavigationPath.append2(6291460);
            manager.startById(getContext(), id);
            break;
        case 9:
            getImageManager().deleteById(id);
            break;
        }
    }

    private void confirmCancelDownload(
            DownloadTask task, DownloadItemView view) {
        // A null task shows no dialog. State 2 uses the delete-downloaded message; every other
        // state formats the cancel message with the app title.
        if (task != null) {
            String msg = "";
            if (2 == view.getState())
            {
                msg = getContext().getString(
                        R.string.dlg_msg_delete_downloaded);
            } else {
                msg = String.format(
                        getContext().getString(R.string.dlg_msg_cancel_download),
                        task.getAppTitle());
            }

            // Confirming runs DeleteDownloadClickListener, which cancels this task by id.
            getContext().showDialog(0, null, msg, null,
                    new DeleteDownloadClickListener(this, task), null, null);
        }
    }

    private void confirmDeleteAll(final List list) {
        // The listener gets the section's own task list and walks a copy of it.
        getContext().showDialog(null,
                Integer.valueOf(R.string.dlg_msg_delete_downloaded_all),
                null,
                new DeleteAllClickListener(this, list),
                null, null);
    }

    @Override
    public void refresh() {
        // The rebuild is posted to the context's thread. Because items already holds the two
        // sections, buildSections empties and refills those same ManageSection objects instead of
        // creating new ones.
        getContext().post(new Runnable() {
            @Override
            public void run() {
                setItems(buildSections(getContext(), items,
                        getImageManager().getAllDownloads()));
            }
        });
    }

    @Override
    protected int addItems(List result) {
        int count;
        // A null result, or an addAll that leaves the list unchanged (for example, an empty
        // result), counts as 0 added.
        if (result != null && items.addAll(result)) {
            count = result.size();
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * Reuses base only when it holds exactly two entries, taking them as the in-progress and
     * finished sections in that order and emptying both. Otherwise it builds a new pair. Status 5
     * or 6 goes to the finished section and everything else to in-progress; for example, statuses
     * 1, 5, 8 and 6 put 1 and 8 in the first section and 5 and 6 in the second.
     */
    public static List buildSections(ActivityContext cx, List base,
            List _items) {
        ManageSection downloading = null;
        ManageSection downloaded = null;
        List sections = null;

        if (base != null && base.size() == 2) {
            sections = base;
            // clear old data
            downloading = (ManageSection)base.get(0);
            downloading.resetTasks();
            downloaded = (ManageSection)base.get(1);
            downloaded.resetTasks();
        } else {
            sections = new ArrayList(2);
            downloading = new ManageSection(
                    cx.getStringById(R.string.section_downloading));
            downloading.setType(0);
            downloaded = new ManageSection(
                    cx.getStringById(R.string.section_downloaded));
            downloaded.setType(1);

            sections.add(downloading);
            sections.add(downloaded);
        }

        int state;
        DownloadTask item = null;

        for (Iterator iter = _items.iterator();
                iter.hasNext(); ) {
            item =  (DownloadTask)iter.next();
            state = item.getStatus();
            if (state == 5
                    || state == 6) {
                downloaded.addTask(item);
            } else {
                downloading.addTask(item);
            }
        }

        return sections;
    }

    /**
     * Posts a redraw for every live row whose task has this id, not just the first. An
     * IndexOutOfBoundsException from the holder list is logged and ends the scan.
     */
    private void updateItemById(long id) {
        try {
            DownloadItemView item = null;
            List views = getViewHolders();
            for (int i = 0; i < views.size(); ++i) {
                ViewHolder holder = (ViewHolder)(views.get(i));
                if (holder instanceof DownloadItemView) {
                    item = (DownloadItemView)holder;
                    if (((DownloadTask)item.getData()).getId() == id) {
                        getContext().post(new ItemRefreshRunnable(this, item));
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDone(long id) {
        updateItemById(id);
    }

    @Override
    public void onDoneWithFlag(long id, boolean certain) {
        // Only results flagged as not certain redraw the row; certain ones are left to other
        // events.
        if (!certain) {
            updateItemById(id);
        }
    }

    @Override
    public void onFailed(long id) {
        updateItemById(id);
    }

    @Override
    public void onTask(DownloadTask task) {
        // A task event rebuilds the sections, then tells the listener that the downloads changed.
        refresh();
        notifyListener(true);
    }

    @Override
    public void onIdsLimit(long[] ids, int missing) {
        // A limited id list triggers a rebuild but no listener call.
        refresh();
    }

    @Override
    public void onRange(long id, int start, int count) {
        updateItemById(id);
    }

    @Override
    public void onIds(long[] ids) {
        refresh();
        // A full id list triggers a rebuild, and the listener is told the list was refreshed
        // rather than changed.
        notifyListener(false);
    }

    /**
     * Download events may arrive on a worker thread, so the listener is told on the UI thread,
     * after the rebuilt sections that refresh posts there.
     */
    private void notifyListener(final boolean changed) {
        if (listener != null) {
            getContext().post(new Runnable() {
                @Override
                public void run() {
                    if (changed) {
                        listener.onDownloadsChanged();
                    } else {
                        listener.onDownloadsRefreshed();
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelectionStart(PopupListLayout event) {
        DownloadItemView item = null;
        List views = getViewHolders();

        // The first row that claims the shown popup becomes the selected package, and the scan
        // stops there.
        for (int i = 0; i < views.size(); ++i) {
            ViewHolder holder = (ViewHolder)(views.get(i));
            if (holder instanceof DownloadItemView) {
                item = (DownloadItemView)holder;
                if (item.onPopupShown(event)) {
                    selectedPackage = ((DownloadTask)item.getData())
                            .getPackageName();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemSelectionEnd(PopupListLayout event, boolean selectionHost) {
        DownloadItemView item = null;
        List views = getViewHolders();

        for (int i = 0; i < views.size(); ++i) {
            ViewHolder holder = (ViewHolder)(views.get(i));
            if (holder instanceof DownloadItemView) {
                item = (DownloadItemView)holder;
                // Only the first row that takes the popup state is considered, and selectedPackage
                // is cleared only if that row is the selected one.
                if (item.setPopupState(event, selectionHost)) {
                    if (this.selectedPackage != null &&
                            ((DownloadTask)item.getData())
                            .getPackageName()
                                    .equals(this.selectedPackage)) {
                        this.selectedPackage = null;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onSectionClick(Object data) {
        if (data instanceof ManageSection) {
            ManageSection section = (ManageSection)data;
            // Only a click on the finished section (type 1) starts delete-all, and it passes that
            // section's live task list.
            if (1 == section.getType()) {
                // go to "delete all" process
                confirmDeleteAll(section.getTasks());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int pos,
            long id) {
        // A non-row tag returns false and leaves the long click unconsumed. A row tag toggles the
        // popup, and a null view is still reported as handled.
        if (null != view) {
            Object tag = view.getTag();
            if (tag instanceof DownloadItemView) {
                DownloadItemView item = (DownloadItemView)tag;
                item.togglePopup(true);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Package-visible so the delete dialog listeners can clear it. It matches rows by package
     * name, not id.
     */
    String selectedPackage;
    /**
     * Set by onPause and checked by onResume to decide whether to register with the context again.
     */
    private boolean paused3 = false;

    /**
     * Told after task events (changed) and id-list events (refreshed) have rebuilt the sections.
     */
    private DownloadListListener listener;

    public void setListener(DownloadListListener listener) {
        this.listener = listener;
    }

}
