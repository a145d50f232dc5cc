package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paging adapters: rows come from bindView as ViewHolders (their views carry the
 * holder as tag), and when the list scrolls near its end the next page is loaded through loadPage
 * on a background thread, then the list refreshes on the UI thread. While more pages may come a
 * footer row follows the data.
 */
public abstract class ListHost extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * Row type of the footer; data rows use getItemViewType2, 1 and up.
	 */
	private static final int TYPE_FOOTER = 0;

	private final ActivityContext context;
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
	private AbsListView listView;
	private boolean loadMoreEnabled;
	private boolean scrollIdle = true;
	private boolean stableIds;
	private volatile boolean loading;

	public ListHost(ActivityContext cx) {
		this.context = cx;
	}

	public ActivityContext getActivity() {
		return context;
	}

	public Context getActivityContext() {
		return context;
	}

	public Context getAppContext() {
		return context.getApplicationContext();
	}

	public abstract int getPageSize();

	public int getSpanCount() {
		return 1;
	}

	public abstract int getDataCount();

	protected int getRowTypeCount() {
		return 1;
	}

	protected int getItemViewType2(int pos) {
		return 1;
	}

	/**
	 * Whether the next page may load now, with the given visible range.
	 */
	protected boolean canLoadPage(int firstVisible, int visibleCount) {
		return true;
	}

	/**
	 * Runs in the background: loads count entries from cursor and returns how many were added.
	 */
	protected abstract int loadPage(int cursor, int count);

	/**
	 * False once a short page ended the list: no further page is loaded.
	 */
	public abstract boolean hasMore();

	/**
	 * Runs load off the UI thread, then callback.
	 */
	protected abstract void runInBackground(Runnable load, Runnable callback);

	/**
	 * The row holder for the data at position, reusing convertView's when given; null falls back
	 * to newView. The adapters name this hook differently; each name defaults to the next.
	 */
	protected ViewHolder bindView(int position, ViewHolder convertView) {
		return getRowHolder(position, convertView);
	}

	protected ViewHolder getRowHolder(int position, ViewHolder convertView) {
		return getItemHolder(position, convertView);
	}

	protected ViewHolder getItemHolder(int position, ViewHolder convertView) {
		return getItemView(position, convertView);
	}

	protected ViewHolder getItemView(int position, ViewHolder convertView) {
		return bindCategoryView(position, convertView);
	}

	protected ViewHolder bindCategoryView(int position, ViewHolder convertView) {
		return null;
	}

	// Rows before the footer, their types and views: hooks that subclasses widen (for header rows
	// of their own), each defaulting to the next.

	public int getTotalCount() {
		return getVisibleCount();
	}

	public int getVisibleCount() {
		return getDataCount();
	}

	protected int getTypeCount() {
		return getItemTypeCount();
	}

	protected int getItemTypeCount() {
		return getRowTypeCount();
	}

	protected int getCellType(int position) {
		return getItemViewType2(position);
	}

	protected View buildView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent);
	}

	protected View createItemView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return getDataView(position, convertView, parent);
	}

	/**
	 * The row after the data while more pages may load.
	 */
	public View getFooterView(int position, View convertView, ViewGroup parent) {
		return newView(position, convertView, parent);
	}

	public void setHasStableIds(boolean stableIds) {
		this.stableIds = stableIds;
	}

	@Override
	public boolean hasStableIds() {
		return stableIds;
	}

	public View newView(int pos, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	/**
	 * Styles a row as selected or not.
	 */
	public void bindRow(ItemHolder2 container, boolean selected) {
		TextView[] texts = container.getTextViews();
		if (texts != null) {
			for (TextView text : texts) {
				text.setSelected(selected);
			}
		}
	}

	@Override
	public int getCount() {
		return getTotalCount() + (loadMoreEnabled ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return getTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getTotalCount() ? getCellType(position) : TYPE_FOOTER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getTotalCount()) {
			return buildView(position, convertView, parent);
		}
		// The footer row shows while the next page loads.
		prefetch(getDataCount(), null, null);
		return getFooterView(position, convertView, parent);
	}

	protected View getDataView(int pos, View convertView, ViewGroup parent) {
		ViewHolder old = convertView != null && convertView.getTag() instanceof ViewHolder
				? (ViewHolder) convertView.getTag() : null;
		ViewHolder holder = bindView(pos, old);
		return holder == null ? newView(pos, convertView, parent) : bindHolder(holder, old);
	}

	/**
	 * Tracks holder in place of old (recycled) and returns its view.
	 */
	View bindHolder(ViewHolder holder, ViewHolder old) {
		if (holder != old) {
			if (old != null) {
				old.onUnbind();
				holders.remove(old);
			}
			holders.add(holder);
		}
		View view = holder.getView();
		view.setTag(holder);
		holder.onBind();
		return view;
	}

	/**
	 * The holders of the rows on screen.
	 */
	public List getHolders() {
		return holders;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		if (loadMoreEnabled != enabled) {
			loadMoreEnabled = enabled;
			notifyDataSetChanged();
		}
	}

	public void setFooterEnabled(boolean enabled) {
		setLoadMoreEnabled(enabled);
	}

	/**
	 * Loads the page after cursor in the background unless a load runs, more pages are off, the
	 * list has ended or canLoadPage refuses. before runs first on the worker thread, after on the UI thread once
	 * the list has been refreshed; either may be null.
	 */
	public void prefetch(final int cursor, final Runnable before, final Runnable after) {
		int first = listView == null ? 0 : listView.getFirstVisiblePosition();
		int visible = listView == null ? 0 : listView.getChildCount();
		if (loading || !loadMoreEnabled || !hasMore() || !canLoadPage(first, visible)) {
			return;
		}
		loading = true;
		// Started from the UI thread's queue: a load that a constructor asks for (PagedListAdapter's
		// first page) runs only once the subclass has set its fields.
		context.post(new Runnable() {
			@Override
			public void run() {
				startLoad(cursor, before, after);
			}
		});
	}

	private void startLoad(final int cursor, final Runnable before, final Runnable after) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				if (before != null) {
					before.run();
				}
				loadPage(cursor, getPageSize());
			}
		}, new Runnable() {
			@Override
			public void run() {
				context.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						notifyDataSetChanged();
						if (after != null) {
							after.run();
						}
					}
				});
			}
		});
	}

	public void startLoading() {
		prefetch(getDataCount(), null, null);
	}

	public void loadMore() {
		startLoading();
	}

	public void initData() {
		startLoading();
	}

	/**
	 * Binds to list (null detaches): its scrolling drives the paging.
	 */
	public void attach(AbsListView list) {
		if (listView != null) {
			listView.setOnScrollListener(null);
		}
		listView = list;
		if (list != null) {
			list.setOnScrollListener(this);
		}
	}

	public void attachToGrid(AbsListView list) {
		attach(list);
	}

	public AbsListView getListView() {
		return listView;
	}

	public boolean isScrollIdle() {
		return scrollIdle;
	}

	/**
	 * Unbinds every row and detaches from the list.
	 */
	public void release() {
		for (ViewHolder holder : holders) {
			holder.onUnbind();
		}
		holders.clear();
		attach(null);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollIdle = scrollState == SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Within one page of the end, the next page starts loading.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + getPageSize() / 2 >= totalItemCount) {
			prefetch(getDataCount(), null, null);
		}
	}
}
