/*
 * Hides the footer, its spinner and its failure row on a ListLoadMoreView; onLoadEnd posts it
 * through runOnUi.
 */
package unnamed;

class HideLoadingRunnable implements Runnable {
    final ListLoadMoreView owner;

    HideLoadingRunnable(ListLoadMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setLoadMoreVisible(false);
        owner.setLoadingVisible(false);
        owner.setFailedVisible(false);
    }
}
