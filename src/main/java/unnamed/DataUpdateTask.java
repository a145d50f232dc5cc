/*
 * Carries a new list to the UI thread and hands it to the adapter's applyItems there.
 */
package unnamed;

import java.util.List;

class DataUpdateTask implements Runnable {
    DataUpdateTask(BaseLoadMoreAdapter adapter, List list) {
        this.outer = adapter;
        this.newItems = list;
    }

    @Override
    public void run() {
        outer.applyItems(newItems);
    }

    final BaseLoadMoreAdapter outer;
    final List newItems;
}
