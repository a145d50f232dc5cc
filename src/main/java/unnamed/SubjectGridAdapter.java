/*
 * A paged grid of the subjects in one category, fetched with categoryId as the request path. Each
 * cell is a SubjectItem bound to a MediaItem and reused when the recycled holder is one; tapping a
 * cell opens the subject detail screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import anzhi.pad.ui.SubjectDetailActivity;

import java.util.List;

public class SubjectGridAdapter extends PagedListAdapter {

    public SubjectGridAdapter(ActivityContext context, List list, GridView gridView, String categoryId) {
        super(context, list, gridView);
        this.categoryId = categoryId;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Records the navigation step before leaving this screen.
        NavigationPath.append2(0x200001);
        Intent intent = new Intent(getContext(), SubjectDetailActivity.class);
        MediaItem softsubject = (MediaItem)getItem(i);
        // The subject id extra is taken from the item's getTimestamp value. The tapped position is
        // sent along as well.
        intent.putExtra(SubjectDetailActivity.SUBJECT_ID_EXTRA, softsubject.getTimestamp());
        intent.putExtra(SubjectDetailActivity.SRC_POSITION_EXTRA, i);
        getContext().startActivity(intent);
    }

    @Override
    protected int fetchPage(List list, int i, int j) {
        SoftSubjectList softsubjectlist = new SoftSubjectList(getContext());
        softsubjectlist.setPath(categoryId);
        // i is the row offset and j the page size. The reply fills list and the request's status
        // is returned.
        return softsubjectlist.setParams(Integer.valueOf(i), Integer.valueOf(j)).setResponseParams(list).execute();
    }

    @Override
    protected ViewHolder bindView(int i, ViewHolder viewholder) {
        SubjectItem subjectitem;
        Object obj = getItem(i);
        // An item that is not a MediaItem gets no holder, so null is returned.
        if(!(obj instanceof MediaItem)) {
            subjectitem = null;
        } else {
            MediaItem softsubject = (MediaItem)obj;
            // A recycled SubjectItem is rebound in place rather than building a new one.
            if(viewholder instanceof SubjectItem) {
                SubjectItem recycledItem = (SubjectItem)viewholder;
                recycledItem.setData(softsubject);
                subjectitem = recycledItem;
            } else {
                subjectitem = new SubjectItem(getContext(),softsubject);
            }
            subjectitem.setPosition(i);
            subjectitem.setTitle(softsubject.getTitle());
            subjectitem.setInfo(softsubject.getDescription());
        }
        return subjectitem;
    }

    private String categoryId;
}
