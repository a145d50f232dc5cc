/*
 * Keeps a synchronized list of Countable items behind a sectioned, paged list and pulls further
 * pages through the subclass's fetchPage. Each item is one section. itemCount holds the raw number
 * of rows fetched so far and is the offset for the next page, while totalCount sums count() over
 * the last full list given. hasMore and the footer switch off whenever a batch is shorter than the
 * page size of 10. A failed page posts ShowRetryTask, which pauses loading and shows the footer's
 * retry button; RetryClickListener3 hides that button again and resumes, so canLoadMore lets
 * paging go on.
 */
package unnamed;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class BaseLoadMoreAdapter extends SectionListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/** 数据列表 */
	protected List items;
	private ActivityContext context;
	private DownloadManager imageManager;
	private InstalledAppCache downloadManager;
	private SettingsStore appManager;

	private int itemCount;
	/**
	 * Written both by loadMore and by ShowRetryTask, which runs on the UI thread.
	 */
	volatile boolean hasMore;
	private int totalCount = 0;

	/**
	 * Set by ShowRetryTask and cleared by RetryClickListener3. While it is true, canLoadMore
	 * refuses further pages.
	 */
	private volatile boolean paused = false;
	RelativeLayout spinnerLayout;
	Button refreshButton;
	private View footerView;

	public BaseLoadMoreAdapter(ActivityContext context, List list, PinnedHeaderGridView config) {
		this(context, list, config, true);
	}

	/**
	 * 暂停读取数据
	 */
	public void pauseLoading(){
		paused = true;
	}

	/**
	 * 恢复读取数据
	 */
	public void resumeLoading(){
		paused = false;
	}
	
	public int getPageSize() {
		return 10;
	}

	public void refresh() {
		getContext().notifyAdapterChanged(this);
	}

	
	public BaseLoadMoreAdapter(ActivityContext context, List list, PinnedHeaderGridView config, boolean click) {
		super(context);
		lastSection = -1;
		this.context = context;
		this.imageManager = DownloadManager.getInstance(context);
		this.downloadManager = InstalledAppCache.getInstance(context);
		this.appManager = SettingsStore.getInstance(context);
		items = Collections.synchronizedList(new ArrayList());
		// itemCount counts every row of list, including filtered or duplicate ones, so later pages
		// are requested from the right offset. For example, 7 rows give hasMore false and 10 rows
		// give true.
		if (list != null) {
			addItems(list);
			itemCount = list.size();
			for (Iterator it = list.iterator(); it.hasNext(); ) {
				Countable item = (Countable)it.next();
				totalCount += item.count();
			}

			if (itemCount < getPageSize()) {
				hasMore = false;
				setFooterEnabled(false);
			} else {
				hasMore = true;
				setFooterEnabled(true);
			}
		}
		if (config != null) {
			bindListView(config);
			if (click)
				config.setOnItemClickListener(this);
		}
        // Inflates the footer at once so refreshButton and spinnerLayout exist before any retry
        // task or click reaches them.
        getFooterView(0, null, null);
	}

    public abstract SectionHeaderItem createHolder();

    @Override
    public View newView() {
        SectionHeaderItem item = createHolder();
        View view = item.getView();
        if(view != null)
            view.setTag(item);
        return view;
    }
	protected ActivityContext getContext() {
		return context;
	}
	
	protected DownloadManager getImageManager() {
		return imageManager;
	}
	
	protected InstalledAppCache getDownloadManager() {
		return downloadManager;
	}
	
	protected abstract int fetchPage(List list, int page, int size);
	
	/**
	 * Scans the list linearly with isSameItem. The default isSameItem always answers false, so
	 * every unfiltered item is added. Returns the item's count() when it is added and 0 otherwise.
	 */
	private int addItemIfNew(Countable item) {
        boolean contains = false;
        for (int n = 0; n < items.size(); n++){
            if (isSameItem(item, (Countable) items.get(n))) {
                contains = true;
                break;
            }
        }
		if (!contains)
		{
			boolean added = items.add(item);
			int result = 0;
			if (added)
				result = item.count();
			return result;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Holds the list lock for the whole batch so the batch is added in one step. Returns the
	 * summed count() of the items actually added.
	 */
	protected int addItems(List list) {
		int added = 0;
		if (list != null) {
			synchronized (items) {
            for (Object aList : list) {
                Countable item = (Countable) aList;
                if (!isFiltered(item))
                    added += addItemIfNew(item);
            }
			}
		}
		return added;
	}

	public boolean isSameItem(Countable item1, Countable item2) {
		return false;
	}

	protected boolean isFiltered(Countable item) {
		return false;
	}

	/**
	 * Runs applyItems directly when called on the UI thread; otherwise it posts the work there
	 * through DataUpdateTask.
	 */
	public final void setItems(List list) {
        if(getContext().getUiThreadId() == Process.myTid())
            applyItems(list);
        else
            getContext().postToUi(new DataUpdateTask(this, list));
	}
	
	void applyItems(List list) {
		// When the adapter's own list is passed in, the clear is skipped, because clearing first
		// would empty the source being copied.
		if (items != list) {
			synchronized (items) {
				items.clear();
				addItems(list);
			}
		}
		if (list != null) {
			itemCount = list.size();
            totalCount = 0;
            Iterator it = list.iterator();
            while( it.hasNext()) {
                int total = totalCount;
                Countable item = (Countable)it.next();
                totalCount = total + item.count();
            }
		}
        else {
            itemCount =0;
            totalCount = 0;
        }
		// Applies the same page-size rule as the constructor: a short list means there are no
		// further pages.
		if (itemCount < getPageSize()) {
			hasMore = false;
			setFooterEnabled(false);
		} else {
			hasMore = true;
			setFooterEnabled(true);
		}
		getContext().notifyAdapterChanged(this);
	}
	
	@Override
	public boolean hasMore() {
		return hasMore;
	}

    /**
     * Returns true as soon as one section reports a positive count. No sections, or only empty
     * ones, give false.
     */
    @Override
    public boolean hasSectionItems() {
        boolean result = false;
        Object[] sections = getSections();
        if(sections != null) {
            for(int pos = 0; pos < sections.length; pos++) {
                if(getCountForSection(pos) > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
	@Override
	protected boolean canLoadMore(int position, int totalItemCount) {
		return !paused;
	}
	
	@Override
	protected int loadMore(int position, int pageSize) {
		// Requests size rows starting at itemCount. itemCount advances by every row returned,
		// while addCount counts only new, unfiltered items. Example: from 20 rows, a reply of 10
		// that holds 2 duplicates leaves itemCount at 30 and adds the counts of 8 items.
		int size = getPageSize();
		Logger.info((new StringBuilder("Req ")).append(itemCount).append(" + ").append(size).toString());
		int addCount = 0;
		int result = 0;
		Vector stored = new Vector(size);
		int status = fetchPage(stored, itemCount, size);
		if(stored != null)
			result = stored.size();
		if (result > 0) {
			itemCount += result;
			addCount = addItems(stored);
		}
		Logger.info((new StringBuilder("Rsp ")).append(result).append(", Cnt ").append(items.size()).toString());
		// A reply shorter than a page ends paging. After an error, ShowRetryTask sets hasMore back
		// to true so the retry footer stays.
		if (result < size)
			hasMore = false;
		else
			hasMore = true;
		if (!isResponseOk(status))
			getContext().postToUi(new ShowRetryTask(this));
		return addCount;
	}
	
	protected boolean isResponseOk(int status) {
		return !BaseRequest.isErrorStatus(status);
	}


	@Override
	public View getFooterView(int position, View convertView, ViewGroup parent) {
		// Built once and reused. The spinner image is centered inside spinnerLayout.
		if(footerView == null) {
			footerView = getContext().inflate(R.layout.list_load_more);
			refreshButton = (Button) footerView.findViewById(R.id.btn_refresh);
			refreshButton.setOnClickListener(new RetryClickListener3(this));
			RecyclingImageView image = new RecyclingImageView(getContext());
			image.setImageDrawable(getContext().loadDrawable(R.drawable.spinner));
			spinnerLayout = (RelativeLayout) footerView.findViewById(R.id.relative_spinner_bg);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			spinnerLayout.addView(image,lp);
		}
		return footerView;
	}


	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return false;
	}
	
	@Override
	public Object[] getSections() {
		return items.toArray();
	}
	
	/**
	 * The section last bound to the pinned header. The value -1 forces the next scroll to rebind.
	 */
	private int lastSection;
	
	@Override
	public void onSectionScroll(View view, int pos, int count) {
		if (view != null && view.getTag() instanceof SectionHeaderItem) {
			SectionHeaderItem header = (SectionHeaderItem)view.getTag();
			int section = getSectionForPosition(pos);
			// Rebinds the pinned header only when scrolling crosses into another section.
			if (section != lastSection) {
				getPinnedHeader().onBind();
				lastSection = section;
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reset so the pinned header is bound again after the data changes.
		lastSection = -1;
		super.notifyDataSetChanged();
	}
}
