/*
 * Runs the activity's app-info refresh; DetailPage.onShow passes it to runOnUi.
 */
package unnamed;

class ReloadTask implements Runnable {
    final DetailPage owner;

    ReloadTask(DetailPage page) {
        this.owner = page;
    }

    @Override
    public void run() {
        owner.getActivity().refreshAppInfo();
    }
}
