/*
 * Three-tab ranking page whose tabs use periods "1", "2" and "3", each with its own item list,
 * grid view and RankAppGridAdapter. isPageReady loads the first 24 entries for a tab into that
 * tab's list. Its loader also gets a Day, Week or Month callback that pushes later refreshed
 * results into the matching adapter. createPageView builds the grid and adapter, wires load-more
 * and subscribes the adapter. onResume re-subscribes and redraws existing adapters and onPause
 * unsubscribes them, so adapters hear download and package events only while the page is active.
 */
package unnamed;

import android.view.View;

import anzhi.pad.R;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class RankingTabsPage extends AbstractTabPageLayout {
    /**
     * The order of this array fixes the tab order and the page count.
     */
    private static final int TITLE_RES_IDS[] = {
        R.string.day_top, R.string.week_top, R.string.month_top
    };
    /**
     * Each list starts with capacity 24, the size of one request. The lists are handed to the
     * adapters, so items added here appear after a notify.
     */
    private List dayItems;
    private List weekItems;
    private List monthItems;
    private MarketGridView dayGridView;
    private MarketGridView weekGridView;
    private MarketGridView monthGridView;
    /**
     * Package-private so the list callbacks can reach them. Each stays null until its tab view is
     * created, and the callbacks skip it until then.
     */
    RankAppGridAdapter dayAdapter;
    RankAppGridAdapter weekAdapter;
    RankAppGridAdapter monthAdapter;

    public RankingTabsPage(MainActivity activity) {
    //排行页面
        super(activity);
        dayItems = new ArrayList(24);
        weekItems = new ArrayList(24);
        monthItems = new ArrayList(24);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getActivity().loadText(TITLE_RES_IDS[position]);
    }

    @Override
    public int getPageCount() {
        return TITLE_RES_IDS.length;
    }

    @Override
    protected boolean isPageReady(int index, View contentView) {
        boolean ok = true;
        switch (index) {
            case 0:
                ArrayList dayData = new ArrayList(24);
                TopSubCategoryLoader dayLoader = new TopSubCategoryLoader(getContext());
                dayLoader.setListener(new DayListCallback(this));
                dayLoader.setPath(getPageName());
                int dayStatus = dayLoader.setParams(0, 24, "1").setResponseParams(dayData).execute();

                if(200 == dayStatus) {
                    dayItems.addAll(dayData);
                } else if(BaseRequest.isErrorStatus(dayStatus)){
                    ok = false;
                }
                break;
            case 1:
                ArrayList weekData = new ArrayList(24);
                TopSubCategoryLoader weekLoader = new TopSubCategoryLoader(getContext());
                weekLoader.setListener(new WeekListCallback(this));
                weekLoader.setPath(getPageName());
                int weekStatus = weekLoader.setParams(0, 24, "2").setResponseParams(weekData).execute();

                if(200 == weekStatus) {
                    weekItems.addAll(weekData);
                } else if(BaseRequest.isErrorStatus(weekStatus)){
                    ok = false;
                }
                break;
            case 2:
                ArrayList monthData = new ArrayList(24);
                TopSubCategoryLoader monthLoader = new TopSubCategoryLoader(getContext());
                monthLoader.setListener(new MonthListCallback(this));
                monthLoader.setPath(getPageName());
                int monthStatus = monthLoader.setParams(0, 24, "3").setResponseParams(monthData).execute();

                if(200 == monthStatus) {
                    monthItems.addAll(monthData);
                } else if(BaseRequest.isErrorStatus(monthStatus)){
                    ok = false;
                }
                break;
        }
        return ok;
    }

    @Override
    protected View createPageView(int index) {
        MarketGridView contentView = null;
        switch (index) {
            case 0:
                dayGridView = MarketGridView.inflate(getActivity());
                // The period string passed here selects the fetch and statistic behaviour in
                // RankAppGridAdapter.
                dayAdapter = new RankAppGridAdapter(this, getActivity(), dayItems, dayGridView, "1");
                dayGridView.setAdapter(dayAdapter);
                setLoadMoreListener(dayAdapter);
                dayAdapter.register2();
                contentView = dayGridView;
                break;

            case 1:
                weekGridView = MarketGridView.inflate(getActivity());
                weekAdapter = new RankAppGridAdapter(this, getActivity(), weekItems, weekGridView, "2");
                weekGridView.setAdapter(weekAdapter);
                setLoadMoreListener(weekAdapter);
                weekAdapter.register2();
                contentView = weekGridView;
                break;

            case 2:
                monthGridView = MarketGridView.inflate(getActivity());
                monthAdapter = new RankAppGridAdapter(this, getActivity(), monthItems, monthGridView, "3");
                monthGridView.setAdapter(monthAdapter);
                setLoadMoreListener(monthAdapter);
                monthAdapter.register2();
                contentView = monthGridView;
                break;
            default:
                break;
        }
        return contentView;
    }

    @Override
    public boolean canLoadPage(int index) {
        boolean canLoad = false;
        switch (index) {
            case 0:
                if (dayItems.isEmpty()) {
                    return canLoad;
                }
                break;

            case 1:
                if (weekItems.isEmpty()) {
                    return canLoad;
                }
                break;

            case 2:
                if (monthItems.size() == 0) {
                    return canLoad;
                }
                break;

            default:
                break;
        }
        canLoad = super.canLoadPage(index);
        return canLoad;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dayAdapter != null) {
            dayAdapter.register2();
            getActivity().notifyAdapter(dayAdapter);
        }
        if (weekAdapter != null) {
            weekAdapter.register2();
            getActivity().notifyAdapter(weekAdapter);
        }
        if (monthAdapter != null) {
            monthAdapter.register2();
            getActivity().notifyAdapter(monthAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dayAdapter != null) {
            dayAdapter.notifyLoadStart();
        }
        if (weekAdapter != null) {
            weekAdapter.notifyLoadStart();
        }
        if (monthAdapter != null) {
            monthAdapter.notifyLoadStart();
        }
    }

    @Override
    public void loadPageData(int index) {
        // Empty
    }

    @Override
    protected int getPageHeight(int index) {
        // Returns a fixed id for each tab and 0 for any other index.
        int id = 0;
        switch (index) {
            case 0:
                id = 5308416;
                break;

            case 1:
                id = 5373952;
                break;

            case 2:
                id = 5439488;
                break;

            default:
                break;
        }
        return id;
    }

    @Override
    public int getPageId() {
        return 5242880;
    }

    @Override
    protected int getPageWidth(int index) {
        // Returns a fixed id for each tab and 0 for any other index, in the same way as
        // getPageHeight.
        int id = 0;
        switch (index) {
            case 0:
                id = 5242881;
                break;

            case 1:
                id = 5242882;
                break;

            case 2:
                id = 5242883;
                break;

            default:
                break;
        }
        return id;
    }

}
