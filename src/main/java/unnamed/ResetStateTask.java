/*
 * Runs on the UI thread after loading ends and hides the footer together with its loading and
 * failed views.
 */
package unnamed;

class ResetStateTask implements Runnable {
    ResetStateTask(SubjectDetailAdapter subjectDetailAdapter) {
        this.adapter = subjectDetailAdapter;
    }

    @Override
    public void run() {
        adapter.setFooterVisible(false);
        adapter.setLoadingVisible(false);
        adapter.setFailedVisible(false);
    }

    final SubjectDetailAdapter adapter;
}
