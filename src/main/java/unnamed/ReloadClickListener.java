/*
 * Click handler for the retry view in a subject detail footer. It calls onFinish, which switches
 * the footer back to its loading state.
 */
package unnamed;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    ReloadClickListener(SubjectDetailAdapter subjectDetailAdapter) {
        this.adapter = subjectDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        adapter.onFinish();
    }

    final SubjectDetailAdapter adapter;
}
