/*
 * Takes the first element of a refreshed result as a List and hands it to the ranking page's week
 * adapter.
 */
package unnamed;

import java.util.List;

class WeekListCallback implements RefreshListener {
    final RankingTabsPage page;

    WeekListCallback(RankingTabsPage page) {
        this.page = page;
    }

    @Override
    public void onDataReady(int code, Object result[]) {
        // Does nothing when the result is null, when the week adapter has not been created yet, or
        // when the array is empty.
        if(result == null) {
            return;
        }
        if(page.weekAdapter == null) {
            return;
        }
        if(result.length >= 1) {
            page.weekAdapter.setItems((List)result[0]);
        }
    }

    @Override
    public void onRefreshStart() {
    }
}
