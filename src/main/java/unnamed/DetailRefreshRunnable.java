/*
 * On the activity, takes the StateHolder from the result arguments, stores it as the owner's
 * tracker and refreshes the owner's content.
 */
package unnamed;

class DetailRefreshRunnable implements Runnable {
    final DetailRefreshListener listener;
    final Object[] args;

    DetailRefreshRunnable(DetailRefreshListener listener, Object[] args) {
        this.listener = listener;
        this.args = args;
    }

    @Override
    public void run() {
        // The arguments need at least two entries, with a StateHolder at index 1, or this line
        // throws.
        StateHolder holder = (StateHolder) args[1];
        // tracker is replaced before refreshContent runs.
        listener.owner.tracker = holder;
        listener.owner.refreshContent();
        Logger.log("detail onCacheRefreshed ");
    }
}
