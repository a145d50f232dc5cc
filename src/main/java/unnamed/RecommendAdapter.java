/*
 * Adapts the recommendation list to a grid whose whole first row is reserved for the ads header.
 * Every position is shifted by the column count: the first cell holds the header, the rest of that
 * row holds hidden placeholders, and app items start after them. The header view can be set from
 * any thread; off the context's thread the change is posted as a HeaderViewUpdater.
 */
package unnamed;

import android.os.Process;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import anzhi.pad.R;

import java.util.List;

class RecommendAdapter extends AppGridBaseAdapter {

	final RecommendPage2 page;
	
	/**
	 * Null when no ads header is shown; read by getTypeCount, createHeaderRow and onItemClick.
	 */
	View headerView = null;
	private PinnedHeaderGridView gridView;

	@SuppressWarnings("rawtypes")
	public RecommendAdapter(RecommendPage2 pg, ActivityContext act, List itemList,
			PinnedHeaderGridView gridView) {
		super(act, itemList, gridView);
		page = pg;
		setHasStableIds(false);
		this.gridView = gridView;
	}

	public void setHeaderView(View localView) {
        // Process.myTid is the calling thread's id, so this compares it with the context's thread
        // to choose between a direct update and posting.
        if (this.getContext().getThreadId() == Process.myTid()) {
            this.headerView = localView;
            notifyDataSetChanged();
        } else {
            this.getContext().post(new HeaderViewUpdater(this, localView));
        }
    }
	
	@Override
	public int getTotalCount() {
		int count = 0;
		// An empty list yields 0, so the header row is not counted; otherwise 10 items in 2
		// columns give 12.
		if((getItems() != null) && getItems().size()!= 0){
			count = getItems().size();
			if(gridView != null){
				count += gridView.getNumColumns();
			}
		}
		return count;
	}

	
	@Override
	protected int getTypeCount() {
		// Adds one type for the placeholders, and one more when a header view is present.
		int count = super.getTypeCount() + 1;
		if(headerView != null){
			count++;
		}
		return count;
	}
	
	@Override
	protected int getItemViewType2(int position){
		if(position == 0){
			return 2; //header
		}else if(position > 0 && (gridView != null) && (position < gridView.getNumColumns())){
			return 1; // header place holder
		}
		return super.getItemViewType2(position);
	}
	
	
	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent){
		// Positions inside the first row go to createHeaderRow; later ones are shifted back by the
		// column count before the base adapter sees them.
		int numColumns = gridView.getNumColumns();
		if(position < numColumns){
			//the header place holder or header
			return createHeaderRow(position, convertView, parent);
		}else{
			position -= numColumns;
		}
		
		return super.createItemView(position, convertView, parent);
	}
	
	private View createHeaderRow(int position, View convertView, ViewGroup parent){
		View view = null;
		int width = parent.getMeasuredWidth();
		
		Display display = getContext().getWindowManager().getDefaultDisplay();  
		int mScreenWidth = display.getWidth();  
		
		int tabWidth = getContext().getDimensionSize(R.dimen.tab_bar_width);
		
		int naviBarLeftMargin = getContext().getDimensionSize(R.dimen.navi_bar_right_margin);
		
		int padding = getContext().getDimensionSize(R.dimen.grd_content_padding);
		
		// Gives the width of one of three items after the tab bar, the margin and five paddings.
		// For example, screen 1280, tab 100, margin 20 and padding 10 give 370; dividing by
		// 2.2375, the ads gallery's aspect ratio, gives a height of 165.
		int itemWidth = (mScreenWidth - tabWidth - naviBarLeftMargin - padding*2 - padding*3)/3;
		int height = (int)(itemWidth / 2.2375f);
		
		// With no ads, the header row collapses to zero height.
		if(page.adsAdapter.getCount() <= 0){
			height = 0;
		}
		int type = getItemViewType(position);
		
		if(2 == type){
			if(headerView != null){
				headerView.setLayoutParams(new AbsListView.LayoutParams(width, height));
				view = headerView;
			}else{
				view = new android.view.View(getContext());
				view.setVisibility(View.GONE);
			}
		}else if(1 == type){
			view = new android.view.View(getContext());
			view.setVisibility(View.GONE);
			// Placeholders get the header's height but stay GONE.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height));
			
		}else{
			view = new android.view.View(getContext());
		}
		
		return view;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id2) {
		// Grid positions are shifted by the column count before the base handler sees them; with a
		// header, clicks inside the first row are ignored.
		if(headerView == null){
			super.onItemClick(parent, view, position - gridView.getNumColumns(), id2);
		}else{
			if(position < gridView.getNumColumns()){
				//is head view
			}else{
				super.onItemClick(parent, view, position - gridView.getNumColumns(), id2);
			}
		}
	}

	@Override
	protected CharSequence getSubtitle(int position, AppInfo object) {
		return object.getName();
	}

	@Override
	protected Float getRating(int position, AppInfo object) {
		return object.getRating();
	}

	@Override
	protected int getRank(int position, AppInfo object) {
		return object.getSize();
	}

	@Override
	protected int fetchPage(List list, int index, int pageSize) {
		return 200;
	}

	@Override
	protected int getPageStatId() {
		return 1048577;
	}

	@Override
	protected int getItemStatId(int row) {
		int statId = 0;
		
		// Only rows 0, 5 and 8 get their own statistics ids; every other row gets 0.
		switch(row){
			case 0:
				statId = 1048578;
				break;
			case 5:
				statId = 1048579;
				break;
			case 8:
				statId = 1048580;
				break;
		}
		
		return statId;
	}
}
