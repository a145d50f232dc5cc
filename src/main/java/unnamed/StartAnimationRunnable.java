/*
 * Starts the footer animation, if any; onRetry posts it 100 ms after putting the footer in its
 * loading state.
 */
package unnamed;

class StartAnimationRunnable implements Runnable {
    final ListLoadMoreView owner;

    StartAnimationRunnable(ListLoadMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.loadingAnimation != null) {
            owner.loadingAnimation.start();
        }
    }
}
