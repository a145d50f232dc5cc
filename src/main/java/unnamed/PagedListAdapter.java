/*
 * Base adapter that keeps its own copy of the items, skipping separators and entries isSameItem
 * matches, and pulls further pages through the subclass's fetchPage. The host asks canLoadPage and
 * then loadPage. loadPage fetches into a fresh list, appends the results, sets hasMore from
 * whether the page came back full, and then either tells the listener the load ended or, on an
 * error status, posts LoadCompleteRunnable, which pauses loading. Loads are run by
 * BackgroundLoadTask on TaskExecutor2. setItems applies a list directly on the context's thread
 * and otherwise posts SetItemsRunnable. itemCount is the offset given to fetchPage and counts
 * every item received, even ones dropped as duplicates or separators.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This is a list supporting pagination.
 */
public abstract class PagedListAdapter extends ListHost
    implements AdapterView.OnItemClickListener {

    /**
     * Instantiates a new paged adapter.
     *
     * @param cx the context
     * @param items the initial items
     * @param view the list view
     * @param setItemListener whether to register this adapter as the item
     * click listener of the view
     */
    public PagedListAdapter(ActivityContext cx, List items,
        AbsListView view, boolean setItemListener) {

        super(cx);
        this.context = cx;

        // take a copy of the given list
        this.items = new ArrayList();
        if (null != items) {
            // The given list is copied into the new ArrayList, so later changes to the caller's
            // list do not affect the adapter.
            appendItems(items);
            // The offset counts the raw input, including any separators or duplicates appendItems
            // left out.
            itemCount = items.size();

            // A list shorter than one page (24 items) turns load-more off; for example, 10 items
            // disable it and 30 enable it.
            if (itemCount < getPageSize()) {
                hasMore = false;
                setLoadMoreEnabled(false);
            } else {
                hasMore = true;
                setLoadMoreEnabled(true);
            }
        }

        if (view != null) {
            attachToGrid(view);

            if (setItemListener) {
                // The item click listener is attached only when a view is given and the flag asks
                // for it.
                view.setOnItemClickListener(this);
            }
        }

        this.hasMore = true;
        prefetch(0, null, null);
    }

    public PagedListAdapter(ActivityContext cx,
            List items, GridView grid) {
        this(cx, items, (AbsListView)grid, true);
    }

    protected ActivityContext getContext() {
        return context;
    }
    
    protected List getItems(){
    	return items;
    }

    protected DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(context);
    }

    protected InstalledAppCache getCache() {
        return InstalledAppCache.getInstance(context);
    }

    @Override
    public int getPageSize() {
        // The page size is the threshold for enabling load-more, both in the constructor and in
        // applyItems.
        return 24;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    public void setListener(PagedListListener listener) {
        this.listener = listener;
    }

    public void pauseLoading() {
        // While loading is true, canLoadPage refuses further pages and runInBackground skips the
        // start notification; onFinish clears it through resumeLoading.
        loading = true;
    }

    public void resumeLoading() {
        loading = false;
    }

    public void register() {
        getContext().registerListener(this);
    }

    /**
     * Adds the item only if no existing entry matches it through isSameItem, using a linear scan
     * over the list. It returns whether the item was added. With the default isSameItem, every
     * item is added.
     */
    private boolean getIcon(Object item) {
        boolean alreadyIn = false;

        int i = 0;
        for (; i < items.size(); i++) {
            if (isSameItem(item, items.get(i))) {
                alreadyIn = true;
                break;
            }
        }

        if (!alreadyIn) {
            return items.add(item);
        }
        
        return false;
    }

    /**
     * Returns how many items were actually added; separators and matched items are not counted.
     */
    protected int appendItems(List items) {
        int count = 0;
        if (null != items) {
            for (Object item: items) {
                if (isSeparator(item)) {
                    continue;
                }
                
                if (getIcon(item)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Replace the current list with a new one.
     *
     * @param items The list to set
     */
    public final void setItems(List items) {
        // Runs immediately when the caller's thread id matches the context's thread; otherwise the
        // change is posted there, so items are only changed on that thread.
        if (context.getThreadId() == android.os.Process.myTid()) {
            applyItems(items);
        } else {
            getContext().post(new SetItemsRunnable(this, items));
        }
    }

    void applyItems(List items) {
        // When the adapter's own list is passed back, clearing it would also empty the source, so
        // the contents are kept and only the counts are redone.
        if (this.items != items) {
            this.items.clear();
            appendItems(items);
        }

        if (items != null) {
            // A null list resets the offset to 0, so the next fetch starts from the beginning.
            itemCount = items.size();
        } else {
            itemCount = 0;
        }

        if (itemCount < getPageSize()) {
            hasMore = false;
            setLoadMoreEnabled(false);
        } else {
            hasMore = true;
            setLoadMoreEnabled(true);
        }
        // Registration happens on every apply, not only once.
        getContext().registerListener(this);
    }

    protected abstract int fetchPage(List result, int startIndex, int count);

    @Override
    public Object getItem(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return null;
        }

        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is simply the position, so ids change whenever items shift.
        return pos;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected int getRowTypeCount() {
        return 1;
    }

    @Override
    protected int getItemViewType2(int pos) {
        return 1;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    protected View getDataView(int pos, View convertedView, ViewGroup parent) {
        // A null item keeps convertedView unchanged instead of building a row for it.
        if (items.get(pos) != null) {
            convertedView = super.getDataView(pos, convertedView, parent);
        }

        return convertedView;
    }

    @Override
    public void bindRow(ItemHolder2 container, boolean selected) {
        // Only GridItemLayout rows are bound, with the parent's bind wrapped in lockLayout and
        // unlockLayout.
        final GridItemLayout t = (null == container ||
                !(container.getView() instanceof GridItemLayout))
                        ? null :
            (GridItemLayout)container.getView();
        if (null != t) {
            t.lockLayout();
            super.bindRow(container, selected);
            t.unlockLayout();
        }
    }

    /**
     * Override to control loading by pause and resume.
     * @param firstVisible
     * @param visibleCount
     */
    @Override
    protected boolean canLoadPage(int firstVisible, int visibleCount) {
        return !loading;
    }

    @Override
    protected int loadPage(int cursor, int count) {
        // The fetch offset is itemCount, not cursor. For example, with itemCount 24 and count 24,
        // a page of 10 makes itemCount 34, sets hasMore false, and returns the number of those 10
        // that were really appended.
        Logger.logDebug("Req " + itemCount + " + " + count);
        final List page = new Vector(count);
        final int result = fetchPage(page, itemCount, count);
        int p = null == page ? 0 : page.size();
        int dp = 0;
        if (p > 0) {
            itemCount += p;
            dp = appendItems(page);
        }
        Logger.logDebug("Rsp " + p + ", Cnt " +
                items.size());

        if (p < count) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        
        // An error status posts LoadCompleteRunnable, which pauses loading until onFinish resumes
        // it. Success goes to onLoadStart, which calls the listener's onLoadEnd.
        if (!isSuccess(result)) {
            getContext().post(new LoadCompleteRunnable(this));
        } else {
            onLoadStart();
        }
        
        return dp;
    }

    /**
     * Return true if loadPage() succeeded.
     * @param result the int value return from fetchPage()
     */
    protected boolean isSuccess(int result) {
        return !BaseRequest.isErrorStatus(result);
    }

    /**
     * @see unnamed.ListHost#newView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View newView(int pos, View convertView, ViewGroup parent) {
        // Placeholder rows get a fixed item height only at odd positions; for example, pos 3 gives
        // offset 1 and is sized, while pos 4 keeps the default parameters.
        View view = new View(context);

        // for double lines view
        int offset = pos % 2;
        if (offset != 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        this.getContext().getDimensionPixels(R.dimen.grd_item_height)));
        }
        return view;
    }

    /**
     * @param oldItem
     * @param newItem
     * @return true if the two objects represent the same item
     */
    public boolean isSameItem(Object oldItem, Object newItem) {
        // Returning false means no two items ever match, so nothing is deduplicated unless a
        // subclass overrides this.
        return false;
    }

    protected boolean isSeparator(Object item) {
        return false;
    }

    @Override
    protected void runInBackground(Runnable load, Runnable callback) {
        // The start notification is skipped while loading is paused, but the task is still
        // submitted.
        if (!loading) {
            notifyLoadStart();
        }

        TaskExecutor2.getInstance().execute(
                new BackgroundLoadTask(this, load, callback));
    }

    protected void onFinish() {
        resumeLoading();
    }

    private void notifyLoadStart() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    /**
     * Reports a successful page as onLoadEnd to the listener.
     */
    private void onLoadStart() {
        if (listener != null) {
            listener.onLoadEnd();
        }
    }

    /**
     * Called by LoadCompleteRunnable after a failed page, and reported as onLoadComplete.
     */
    void onLoadEnd() {
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    /**
     * The adapter's own copy, which FeedbackDeleteRunnable also edits directly before passing it
     * back to setItems.
     */
    protected List items;

    private final ActivityContext context;

    private int itemCount;

    /**
     * Volatile because loadPage, the setters and LoadCompleteRunnable can write it from different
     * threads.
     */
    volatile boolean hasMore;

    /**
     * Volatile because canLoadPage and runInBackground read it while pauseLoading and
     * resumeLoading write it.
     */
    private volatile boolean loading = false;

    private PagedListListener listener;
}
