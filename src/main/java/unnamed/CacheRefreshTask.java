package unnamed;

import java.util.List;

class CacheRefreshTask implements Runnable {
    final Object[] args;
    final DetailListFragment owner;

    CacheRefreshTask(DetailListFragment fragment, Object[] args) {
        this.owner = fragment;
        this.args = args;
    }

    @Override
    public void run() {
        // args[0] must be a List or null, and args must not be empty. A null or empty list skips
        // setItems, but notifyDataSetChanged still runs whenever an adapter exists.
        List cachedItems = (List) this.args[0];
        if ((cachedItems != null) && (cachedItems.size() > 0) && (this.owner.adapter != null)) {
            this.owner.adapter.setItems(cachedItems);
            Logger.debug("Detail history onCacheRefreshed");
        }
        // Paging paused in onRefreshStart resumes here.
        if (this.owner.adapter != null) {
            this.owner.adapter.notifyDataSetChanged();
            this.owner.adapter.resumeLoading();
        }
    }
}
