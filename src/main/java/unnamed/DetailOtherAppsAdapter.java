/*
 * Adapter for the grid of other apps on a DetailPage. It ranks each app by its stat id and uses
 * the title as the subtitle. It shows at most six items and turns off the options, rating and
 * right-hand info on AppDownloadItem rows.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;

import java.util.List;

class DetailOtherAppsAdapter extends AppGridBaseAdapter {
    private int displayMode = -1;
    final DetailPage owner;
    public DetailOtherAppsAdapter(DetailPage owner, BaseActivity context, List items,
                                  GridView gridView, int displayMode) {
        super(context, items, gridView);
        this.owner = owner;
        this.displayMode = displayMode;
    }


    @Override
    protected int getRank(int row, AppInfo appInfo) {
        return appInfo.getStatId();
    }

    @Override
    protected CharSequence getSubtitle(int position, AppInfo appInfo) {
        return appInfo.getTitle();
    }

    @Override
    protected int fetchPage(List items, int index, int pagesize) {
        // Paging is not used: the fetch always reports 0.
        return 0;
    }

    @Override
    public int getVisibleCount() {
        // Caps the count at six: 8 items show 6, while 4 items or a null list fall back to the
        // base count.
        return getItems() == null || getItems().size() <= 6 ? super.getVisibleCount() : 6;
    }

    @Override
    protected ViewHolder bindView(int row, ViewHolder view) {
        view = super.bindView(row, view);
        if (view instanceof AppDownloadItem) {
            AppDownloadItem app = (AppDownloadItem) view;
            app.setOptionVisibility(View.GONE);
            app.setOpEnabled(false);
            app.setCenterRightInfoVisible(false);
            app.setRatingVisible(false);
            app.setOptionEnabled(false);
        }
        return view;
    }

    @Override
    protected int getPageStatId() {
        // Modes 0 and 1 each map to their own page stat id; any other mode gives 0.
        return displayMode == 0 ? 9502721 :
                displayMode == 1 ? 9502722 : 0;
    }

}
