/*
 * A paged grid of apps for one category. Each page is fetched with a fuzzy search request that is
 * filtered by typeKey and sent to the sortKey path. Each app's title is shown as the subtitle and
 * its weight as the rank.
 */
package unnamed;

import android.widget.GridView;

import java.util.List;

public class CategoryGridAdapter extends AppGridBaseAdapter {

    public CategoryGridAdapter(ActivityContext context, List list,
            GridView gridView, String typeKey, String sortKey, boolean flag) {
        super(context, list, gridView);
        // Applied after the superclass constructor has run, so flag sets the footer state the
        // adapter starts with.
        setFooterEnabled(flag);
        this.typeKey = typeKey;
        this.sortKey = sortKey;
    }

    @Override
    protected int getPageStatId() {
        return 0x810001;
    }

    private String typeKey;
    private String sortKey;
    @Override
    protected CharSequence getSubtitle(int i, AppInfo app) {
        return app.getTitle();
    }

    @Override
    protected int getRank(int i, AppInfo app) {
        return app.getWeight();
    }

    @Override
    protected int fetchPage(List list, int i, int j) {
        // i is the row offset and j the page size. execute fills list with the reply and returns
        // the request's status.
        SearchFuzzyQueryRequest searchfuzzyqueryrequest = new SearchFuzzyQueryRequest(getActivityContext());
        searchfuzzyqueryrequest.setParams(Integer.valueOf(i), Integer.valueOf(j), typeKey);
        searchfuzzyqueryrequest.setPath(sortKey);
        searchfuzzyqueryrequest.setResponseParams(list);
        return searchfuzzyqueryrequest.execute();
    }

    @Override
    protected int getItemStatId(int position) {
        int statId;
        // Only positions 0, 5 and 8 have their own stat id; every other position gets 0.
        switch(position) {
            case 0:
                statId = 0x810002;
                break;
            case 5:
                statId = 0x810003;
                break;
            case 8:
                statId = 0x810004;
                break;
            default:
                statId = 0;
                break;
        }
        return statId;
    }
}
