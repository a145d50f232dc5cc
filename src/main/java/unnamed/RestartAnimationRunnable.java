/*
 * Starts the footer's loading animation if one exists; onLoadStart posts it 100 ms after showing
 * the spinner.
 */
package unnamed;

class RestartAnimationRunnable implements Runnable {
    final ListLoadMoreView owner;

    RestartAnimationRunnable(ListLoadMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.loadingAnimation != null) {
            owner.loadingAnimation.start();
        }
    }
}
