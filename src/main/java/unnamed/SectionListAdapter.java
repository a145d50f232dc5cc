package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * A grid adapter of sections: each section is a header row (one group cell per column), its
 * children, and placeholder cells filling its last row. The footer (getFooterView) follows while
 * more pages may load, paged by ListHost through canLoadMore and loadMore. Cells come from the
 * getGroupView/getChildView/getEmptyView hooks as ViewHolders. As its grid's section indexer and
 * header listener it binds the pinned header to the section at the grid's top.
 */
public abstract class SectionListAdapter extends ListHost implements SectionIndexer, HeaderListener {

	private static final int TYPE_GROUP = 1;
	private static final int TYPE_CHILD = 2;
	private static final int TYPE_EMPTY = 3;

	private boolean editable = true;
	private SectionHeaderItem pinnedHeader;

	public SectionListAdapter(ActivityContext context) {
		super(context);
	}

	public abstract Object[] getSections();

	public abstract Object getChild(int position, int section, int child);

	protected abstract ViewHolder getGroupView(int position, int section, int cell, ViewHolder convertView);

	protected abstract ViewHolder getChildView(int position, int section, int child, ViewHolder convertView);

	/**
	 * A placeholder cell after the children of section; null leaves the cell empty.
	 */
	protected ViewHolder getEmptyView(int position, int section, int cell, ViewHolder convertView) {
		return getPlaceholderView(position, section, cell, convertView);
	}

	protected ViewHolder getPlaceholderView(int position, int section, int cell, ViewHolder convertView) {
		return null;
	}

	/**
	 * The view of a section header; its tag is the SectionHeaderItem. Null where a subclass makes
	 * none, so the pinned header comes from createHolder.
	 */
	public abstract View newView();

	/**
	 * A new section header, unbound.
	 */
	public abstract SectionHeaderItem createHolder();

	public abstract View getFooterView(int position, View convertView, ViewGroup parent);

	public abstract boolean hasMore();

	public abstract boolean hasSectionItems();

	protected abstract boolean canLoadMore(int position, int totalItemCount);

	/**
	 * Runs in the background: loads the next page and returns how many entries were added.
	 */
	protected abstract int loadMore(int position, int pageSize);

	public abstract void onSectionScroll(View view, int pos, int count);

	/**
	 * The children of section.
	 */
	public int getSectionSize(int section) {
		return getChildCount(section);
	}

	public int getChildCount(int section) {
		return 0;
	}

	public int getCountForSection(int section) {
		return getSectionSize(section);
	}

	private int getColumns() {
		AbsListView grid = getListView();
		return grid instanceof GridView && ((GridView) grid).getNumColumns() > 0
				? ((GridView) grid).getNumColumns() : 1;
	}

	/**
	 * Cells of section: the header row, the children, the placeholders filling the last row.
	 */
	private int getCellCount(int section) {
		int cols = getColumns();
		int n = getCountForSection(section);
		return cols + (n + cols - 1) / cols * cols;
	}

	@Override
	public int getDataCount() {
		int count = 0;
		Object[] sections = getSections();
		for (int s = 0; sections != null && s < sections.length; s++) {
			count += getCellCount(s);
		}
		return count;
	}

	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		for (int s = 0; sections != null && s < sections.length; s++) {
			position -= getCellCount(s);
			if (position < 0) {
				return s;
			}
		}
		return -1;
	}

	/**
	 * The first position of section.
	 */
	public int getPositionForSection(int section) {
		int position = 0;
		for (int s = 0; s < section; s++) {
			position += getCellCount(s);
		}
		return position;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		if (section < 0) {
			return null;
		}
		int cell = position - getPositionForSection(section) - getColumns();
		return cell >= 0 && cell < getCountForSection(section) ? getChild(position, section, cell)
				: getSections()[section];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected int getRowTypeCount() {
		return 3;
	}

	@Override
	protected int getItemViewType2(int position) {
		int section = getSectionForPosition(position);
		int cell = position - getPositionForSection(section) - getColumns();
		return cell < 0 ? TYPE_GROUP : cell < getCountForSection(section) ? TYPE_CHILD : TYPE_EMPTY;
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		ViewHolder old = convertView != null && convertView.getTag() instanceof ViewHolder
				? (ViewHolder) convertView.getTag() : null;
		int cell = position - getPositionForSection(section) - getColumns();
		ViewHolder holder;
		if (cell < 0) {
			holder = getGroupView(position, section, cell + getColumns(), old);
		} else if (cell < getCountForSection(section)) {
			holder = getChildView(position, section, cell, old);
		} else {
			holder = getEmptyView(position, section, cell - getCountForSection(section), old);
		}
		return holder == null ? new View(getActivity()) : bindHolder(holder, old);
	}

	/**
	 * The holders of the cells on screen.
	 */
	@SuppressWarnings("unchecked")
	public List<ViewHolder> getViewHolders() {
		return getHolders();
	}

	public List<ViewHolder> getVisibleItems() {
		return getViewHolders();
	}

	public SectionHeaderItem getPinnedHeader() {
		if (pinnedHeader == null) {
			pinnedHeader = createHolder();
		}
		return pinnedHeader;
	}

	/**
	 * The grid moved the pinned header over position: it shows that position's section.
	 */
	@Override
	public void onHeaderMoved(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		if (section >= 0) {
			getGroupView(position, section, 0, getPinnedHeader());
		}
		header.setAlpha(alpha / 255f);
	}

	/**
	 * Editable lists let the grid check several cells.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		AbsListView grid = getListView();
		if (grid != null) {
			grid.setChoiceMode(editable ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
		}
	}

	public void bindListView(PinnedHeaderGridView config) {
		attachToGrid(config);
	}

	@Override
	public void attachToGrid(AbsListView view) {
		attachGridView(view);
	}

	/**
	 * Binds to the grid: its columns shape the rows and its scrolling drives the paging.
	 */
	public void attachGridView(AbsListView view) {
		attach(view);
		setEditable(editable);
	}

	@Override
	protected boolean canLoadPage(int firstVisible, int visibleCount) {
		return hasMore() && canLoadMore(firstVisible, getCount());
	}

	@Override
	protected int loadPage(int cursor, int count) {
		return loadMore(cursor, count);
	}

	@Override
	protected void runInBackground(final Runnable load, final Runnable callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				load.run();
				callback.run();
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (visibleItemCount > 0) {
			onSectionScroll(view.getChildAt(0), firstVisibleItem, visibleItemCount);
		}
	}
}
