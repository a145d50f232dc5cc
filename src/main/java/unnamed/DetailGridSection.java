/*
 * Loads and builds a three-column grid of other apps for a DetailPage, keeping its list, grid and
 * adapter in the owner's fields. loadData puts a fresh list in owner.otherItems, passes it to a
 * MaybeLikeLoader as the response parameters and starts the load. createContentView later reads
 * that shared list to show or hide the download views and to size the grid, then wraps the grid in
 * a MeasureOnceFrameLayout.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;

class DetailGridSection extends StateLayout {

    final DetailPage owner;
    DetailGridSection(DetailPage owner, BaseActivity context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean loadData(View cacheView) {
        // Any earlier list is replaced, so the loader and the adapter built later both get this
        // instance.
        owner.otherItems = new ArrayList();
        MaybeLikeLoader loader = new MaybeLikeLoader(owner.getActivity());
        loader.setParams(new Object[]{owner.getData().getPackageName()});
        loader.setResponseParams(owner.otherItems);
        loader.setListener(new UserDownOtherListener(owner));
        loader.setPath(owner.keyword);
        loader.execute();

        // Returns true as soon as the load has started, whatever its outcome.
        return true;
    }

    @Override
    public View createContentView() {
        // The download views show only when the list has at least one item; null or empty hides
        // both.
        if((owner.otherItems!= null&&owner.otherItems.size()>0)){
            owner.downloadLayout.setVisibility(View.VISIBLE);
            owner.downloadFrame.setVisibility(View.VISIBLE);
        }else{
            owner.downloadLayout.setVisibility(View.GONE);
            owner.downloadFrame.setVisibility(View.GONE);
        }

        owner.otherGrid = MarketGridView.inflate(owner.getActivity());
        owner.otherGrid.setVerticalScrollBarEnabled(false);

        int padding = owner.getActivity().getResources().getDimensionPixelSize(R.dimen.grd_content_padding);
        owner.otherGrid.setPadding(padding,padding,padding,padding);

        owner.otherGrid.setNumColumns(3);
        owner.otherAdapter = new DetailOtherAppsAdapter(
                owner, owner.getActivity(),
                owner.otherItems,owner.otherGrid,0);
        owner.otherGrid.setAdapter(owner.otherAdapter);

        if(owner.otherItems!=null){
            int height;
            // More than three items need a second row in three columns: 4 items take the two-row
            // height, 3 take the one-row height.
            if(owner.otherItems.size()>3){
                height = owner.getActivity().getResources().getDimensionPixelSize(R.dimen.detail_other_layout_two_height);
            }else{
                height = owner.getActivity().getResources().getDimensionPixelSize(R.dimen.detail_other_layout_one_height);
            }
            ViewGroup.LayoutParams param = owner.otherGrid.getLayoutParams();
            // A grid without layout params gets full-width ones; otherwise only the height is
            // changed.
            if(param==null){
                param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            }else{
                param.height = height;
            }
            owner.otherGrid.setLayoutParams(param);
        }

        // The wrapper stops measuring after its first draw, so the grid keeps the size it had
        // then.
        MeasureOnceFrameLayout layout = new MeasureOnceFrameLayout(this,owner.getActivity());
        layout.addView(owner.otherGrid);
        return layout;
    }

}
