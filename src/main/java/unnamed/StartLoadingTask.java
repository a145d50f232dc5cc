/*
 * Starts the footer spinner animation of a subject detail adapter, if its spinner drawable is
 * animated. onLoadStart posts it with a 100 ms delay.
 */
package unnamed;

class StartLoadingTask implements Runnable {
    StartLoadingTask(SubjectDetailAdapter subjectDetailAdapter) {
        this.adapter = subjectDetailAdapter;
    }

    @Override
    public void run() {
        if (adapter.spinnerAnimation != null)
            adapter.spinnerAnimation.start();
    }

    final SubjectDetailAdapter adapter;
}
