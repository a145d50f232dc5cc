/*
 * Refresh listener for the subject detail page. When data arrives as exactly one value and the
 * activity has an adapter, that value is cast to a List and set as the adapter's items; any other
 * shape is ignored, and refresh start does nothing.
 */
package unnamed;

import anzhi.pad.ui.SubjectDetailActivity;

import java.util.List;

public class SubjectDataListener implements RefreshListener {
    final SubjectDetailActivity activity;

    public SubjectDataListener(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    public void onRefreshStart() {
    }

    public void onDataReady(int notifyType, Object... values) {
        if ((values != null) && (values.length == 1) && SubjectDetailActivity.getAdapter(activity) != null) {
            List datas = (List) values[0];
            SubjectDetailActivity.getAdapter(activity).setItems(datas);
        }
    }
}
