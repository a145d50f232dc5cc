/*
 * Starts the footer spinner animation of a subject detail adapter, if its spinner drawable is
 * animated. onFinish posts it with a 100 ms delay.
 */
package unnamed;

class StartSpinnerTask implements Runnable {
    StartSpinnerTask(SubjectDetailAdapter subjectDetailAdapter) {
        this.adapter = subjectDetailAdapter;
    }

    @Override
    public void run() {
        if (adapter.spinnerAnimation != null)
            adapter.spinnerAnimation.start();
    }

    final SubjectDetailAdapter adapter;
}
