/*
 * Grid adapter for one ranking period, which RankingTabsPage passes as "1", "2" or "3". It numbers
 * titles from 1, shows the summary and the rank value, and fetches further pages through
 * TopSubCategoryLoader with the page name and period. It maps the period to statistic ids for page
 * views and action clicks. Item clicks always start AppDetailActivity with an extra that marks
 * where the click came from.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import anzhi.pad.ui.AppDetailActivity;

import java.util.List;

class RankAppGridAdapter extends AppGridBaseAdapter {
    private String period;
    final RankingTabsPage owner;
    public RankAppGridAdapter(RankingTabsPage owner, ActivityContext activity, List items, GridView gridView, String period) {
        super(activity, items, gridView);
        this.owner = owner;
        this.period = period;
    }

    @Override
    protected CharSequence formatTitle(int index, AppInfo app) {
        // Index 0 gives "1.Name" and index 9 gives "10.Name".
        return (new StringBuilder())
                .append(index + 1)
                .append(".")
                .append(app.getName())
                .toString();
    }

    @Override
    protected CharSequence getSubtitle(int index, AppInfo app) {
        return app.getSummary();
    }

    @Override
    protected int getRank(int index, AppInfo app) {
        // A rank value of 0 or less hides the bottom-right info in the base adapter.
        return app.getRankValue();
    }

    @Override
    protected int loadPage(int start, int end) {
        return super.loadPage(start, end);
    }

    @Override
    protected int fetchPage(List elements, int start, int end) {
        TopSubCategoryLoader t = new TopSubCategoryLoader(getAppContext());
        t.setPath(owner.getPageName());
        return t.setParams(start, end, period).setResponseParams(elements).execute();
    }

    @Override
    protected int getPageStatId() {
        if("1".equals(period))
            return 0x510001;
        if("2".equals(period))
            return 0x520001;
        if("3".equals(period))
            return 0x530001;
        else
            return 0;
    }

    @Override
    protected int getItemStatId(int index) {
        if("1".equals(period))
            switch(index) {
                case 0:
                    return 0x510002;

                case 5:
                    return 0x510003;

                case 8:
                    return 0x510004;
            }
        else
        if("2".equals(period))
            switch(index) {
                case 0:
                    return 0x520002;

                case 5:
                    return 0x520003;

                case 8:
                    return 0x520004;
            }
        else
        if("3".equals(period))
            switch(index) {
                case 0:
                    return 0x530002;

                case 5:
                    return 0x530003;

                case 8:
                    return 0x530004;
            }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(items.size() == 0) {
            return;
        }
        ActivityContext activity = getContext();
        if(position < 0 || position >= items.size() || activity == null) {
            return;
        }
        AppInfo app = (AppInfo)items.get(position);
        app.setListPosition(position);
        if(app.isUnavailable()) {
            return;
        }
        NavigationPath.append2(getPageStatId());
        Intent intent = new Intent(getContext(), AppDetailActivity.class);
        intent.putExtra("EXTRA_DATA", app);
        intent.putExtra("EXTRA_FROM", 1);
        getContext().startActivity(intent);
    }
}
