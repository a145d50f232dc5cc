/*
 * Finish callback that closes the SubjectDetailActivity it holds when onFinish is called.
 */
package unnamed;

import anzhi.pad.ui.SubjectDetailActivity;

public class SubjectFinishCallback implements FinishCallback2 {
    final SubjectDetailActivity activity;

    public SubjectFinishCallback(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    public void onFinish() {
        activity.finish();
    }
}
