/*
 * Deletes one feedback entry on a serial worker and then closes the progress dialog that
 * FeedbackListAdapter.onDeleteClick opened.
 */
package unnamed;

class FeedbackDeleteRunnable implements Runnable {
    FeedbackDeleteRunnable(FeedbackListAdapter adapter,
            AppEntry feedback, ProgressDialog progressDialog) {

        this.adapter = adapter;
        this.feedback = feedback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // The adapter's own list is edited in place and then passed back to setItems. Because it
        // is the same list object, applyItems skips the clear and only recounts and re-registers.
        adapter.items.remove(feedback);
        // remove the local record if exist
        adapter.feedbackManager.removeItem(feedback);
        // update the local cache
        adapter.feedbackManager.saveCache(adapter.items);
        // refresh the listview view
        adapter.setItems(adapter.items);
        // The dialog is null-checked before closing, so the runnable also works without one.
        if (null != progressDialog) {
            progressDialog.close();
        }
    }

    private final FeedbackListAdapter adapter;
    private final AppEntry feedback;
    private final ProgressDialog progressDialog;
}
