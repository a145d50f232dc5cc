/*
 * Shows the download list as a load-more view. createOfflineView stacks a no-content layout and a
 * two-column PopupPositioner grid fed by a ManageDownloadAdapter. loadData rebuilds the item
 * sections from all downloads. refresh shows the no-content layout when the download manager holds
 * no downloads and the grid otherwise. The adapter reports download changes back through the
 * listener methods, is registered with the activity on resume and paused on pause.
 */
package unnamed;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailRelatedFragment extends ListLoadMoreView implements DownloadListListener {

    private PopupPositioner tabs;
    private RelativeLayout contentLayout;
    private ManageDownloadAdapter owner;
    /**
     * Fetched while the object is built, after the superclass constructor has set up the context.
     */
    private DownloadManager account = DownloadManager.getInstance(getContext());
    /**
     * loadData replaces this field with the list that buildSections returns.
     */
    private List items = new ArrayList();

    public DetailRelatedFragment(MainActivity context) {
        super(context);
    }

    @Override
    public int getTabIndex() {
        return 6291456;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before createOfflineView creates the adapter it is null, so resume skips registration.
        if (owner != null)
            getActivity().register(owner);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (owner != null)
            owner.onPause();
    }

    @Override
    public View createOfflineView() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout = (RelativeLayout) getActivity().inflate(R.layout.download_no_content_layout);
        relativeLayout.addView(contentLayout,param);

        tabs = new PopupPositioner(getActivity());
        tabs.setColumns(2);
        MarketGridView gridView = tabs.getGridView();
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        owner = new ManageDownloadAdapter(getActivity(), items, gridView);
        // The adapter is resumed at once and reports download changes to this view.
        owner.onResume();
        owner.setListener(this);
        tabs.setAdapter((ListAdapter) owner);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(tabs,params);
        // The starting visibility is chosen from the current download count.
        setEmptyState(account.getCount() == 0);
        return relativeLayout;
    }

    private void setEmptyState(boolean isEmpty){
        // Does nothing until createOfflineView has made both views.
        if(contentLayout!=null&&tabs!=null){
            if(isEmpty){
                contentLayout.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.GONE);
            }else{
                contentLayout.setVisibility(View.GONE);
                tabs.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public boolean shouldShowContent() {
        return true;
    }

    @Override
    public boolean loadData(View cacheView) {
        // The current list is passed in together with every download.
        items = ManageDownloadAdapter.buildSections(getActivity(), items, account.getAllDownloads());
        return true;
    }

    @Override
    public void refresh() {
        // Only switches visibility by the count; the items are not reloaded here.
        setEmptyState(account.getCount() == 0);
    }

    @Override
    public void onDownloadsChanged() {
        refresh();
    }

    @Override
    public void onDownloadsRefreshed() {
        refresh();
    }

}
