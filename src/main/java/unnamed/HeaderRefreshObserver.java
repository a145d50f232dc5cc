/*
 * Reapplies the header strings last stored on a subject detail adapter each time its data set
 * changes, so the header views show them again.
 */
package unnamed;

import android.database.DataSetObserver;

class HeaderRefreshObserver extends DataSetObserver {
    HeaderRefreshObserver(SubjectDetailAdapter subjectDetailAdapter) {
        adapter = subjectDetailAdapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        if (adapter.headerArgs != null)
            adapter.setHeaderData(adapter.headerArgs);
    }

    final SubjectDetailAdapter adapter;
}
