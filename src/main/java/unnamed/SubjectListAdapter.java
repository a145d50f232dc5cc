/*
 * State layout for the subject detail page that delegates loading to
 * SubjectDetailActivity.runLoadItems and uses the activity's grid view as its content, returning
 * whatever those helpers give.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.SubjectDetailActivity;

public class SubjectListAdapter extends StateLayout {
    final SubjectDetailActivity activity6;

    public SubjectListAdapter(SubjectDetailActivity activity, ActivityContext context) {
        super(context);
        this.activity6 = activity;
    }

    @Override
    public boolean loadData(View emptyView) {
        return SubjectDetailActivity.runLoadItems(activity6);
    }

    @Override
    public View createContentView() {
        return SubjectDetailActivity.getGridView(activity6);
    }
}
