/*
 * Loads and shows other apps by the same author on the detail page. loadData swaps in a fresh list
 * on the owning DetailPage and runs an exact search by author, package and app id, asking for 6
 * results from offset 0. createContentView reads that list to show or hide the section and builds
 * a three-column grid and its DetailOtherAppsAdapter in the page's fields. It then sizes the grid
 * to one or two rows and wraps it in a FirstDrawFrame.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;

class SameAuthorView extends StateLayout {
    final DetailPage owner;

    SameAuthorView(DetailPage page, ActivityContext context) {
        super(context);
        this.owner = page;
    }

    @Override
    public boolean loadData(View view) {
        // A new list on each load, so the adapter created afterwards reads only this load's
        // results.
        owner.sameAuthorItems = new ArrayList();
        SearchExactRequest request = new SearchExactRequest(owner.getActivity());
        request.setParams(owner.getData().getAuthor(), owner.getData().getPackageName(),
                Integer.valueOf(0), Integer.valueOf(6), "3", Integer.valueOf(0), Long.valueOf(owner.getData().getId()));
        request.setListener(new AuthorOtherListener(owner));
        request.setResponseParams(owner.sameAuthorItems);
        request.setPath(owner.keyword);
        request.execute();
        // Returns true whatever status execute gave.
        return true;
    }

    @Override
    public View createContentView() {
        // Null or empty results hide both the heading layout and the frame, but the grid is still
        // built below.
        if ((owner.sameAuthorItems == null) || (owner.sameAuthorItems.size() <= 0)) {
            owner.sameAuthorLayout.setVisibility(View.GONE);
            owner.sameAuthorFrame.setVisibility(View.GONE);
        } else {
            owner.sameAuthorLayout.setVisibility(View.VISIBLE);
            owner.sameAuthorFrame.setVisibility(View.VISIBLE);
        }
        this.owner.sameAuthorGrid = MarketGridView.inflate(this.owner.getActivity());
        this.owner.sameAuthorGrid.setVerticalScrollBarEnabled(false);
        int padding = this.owner.getActivity().getResources().getDimensionPixelSize(R.dimen.grd_content_padding);
        this.owner.sameAuthorGrid.setPadding(padding, padding, padding, padding);
        this.owner.sameAuthorGrid.setNumColumns(3);
        this.owner.sameAuthorAdapter = new DetailOtherAppsAdapter(this.owner, this.owner.getActivity(), this.owner.sameAuthorItems, this.owner.sameAuthorGrid, 1);
        this.owner.sameAuthorGrid.setAdapter(this.owner.sameAuthorAdapter);
        int height;
        if (this.owner.sameAuthorItems != null) {
            // More than 3 items use the two-row height, matching 3 columns: 6 results fill two
            // rows, and 3 or fewer fit in one.
            if (this.owner.sameAuthorItems.size() > 3)
                height = this.owner.getActivity().getResources().getDimensionPixelSize(R.dimen.detail_other_layout_two_height);
            else
                height = this.owner.getActivity().getResources().getDimensionPixelSize(R.dimen.detail_other_layout_one_height);

            ViewGroup.LayoutParams gridParams = this.owner.sameAuthorGrid.getLayoutParams();
            // Existing layout params are kept, and only their height is changed.
            if (gridParams == null)
                gridParams = new ViewGroup.LayoutParams(-1, height);
            else
                gridParams.height = height;

            this.owner.sameAuthorGrid.setLayoutParams(gridParams);
        }
        FrameLayout frame = new FirstDrawFrame(this, this.owner.getActivity());
        frame.addView(this.owner.sameAuthorGrid);
        return frame;
    }
}
