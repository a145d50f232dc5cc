/*
 * Shows the messages of one feedback thread as a list that never pages: fetchPage adds nothing and
 * hasMore is false. Only items given to the constructor or to setItems appear. Each ItemDetail is
 * drawn in a MessageItemView with its delete control hidden. Its count value picks sent styling
 * for 0 or received styling for 1, and the label fills the date text. Row clicks and app action
 * clicks do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import anzhi.pad.R;

import java.util.List;

public class FeedbackDetailAdapter extends PagedListAdapter implements
        GridItemClickListener {

    public FeedbackDetailAdapter(ActivityContext cx, List items,
                                 AbsListView view) {
        super(cx, items, view, true);
    }

    @Override
    public List getItems() {
        return super.getItems();
    }

    @Override
    protected int fetchPage(List result, int startIndex, int count) {
        // Returns status 0 and leaves the result list empty, so loadPage never appends anything.
        return 0;
    }

    @Override
    protected ViewHolder getItemView(int pos, ViewHolder convertedView) {
        Object item = getItem(pos);
        // An item that is not an ItemDetail gets no view.
        if (!(item instanceof ItemDetail)) {
            return null;
        }

        ItemDetail message = (ItemDetail)item;
        MessageItemView view = null;
        // A reused MessageItemView is rebound only through bindMessage.
        if (convertedView instanceof MessageItemView) {
            view = (MessageItemView)convertedView;
        } else {
            view = new MessageItemView(getContext(), message);
        }

        bindMessage(pos, view, message);
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        // does not click on this listview
    }

    private void bindMessage(int position, MessageItemView view,
                             ItemDetail message) {
        view.setTitleSingleLine(false);
        view.setTitle(message.getName(), true);
        
        view.setDeleteVisibility(View.GONE);

        // A count of 0 marks a message the user sent, and 1 marks a reply. Any other count leaves
        // the date text and background as the view already had them.
        if (message.getCount() == 0) {
            view.setDateText(getContext().getString(
                    R.string.feedback_detail_username, message.getLabel()));
            view.setItemBackground(R.drawable.bg_message_send);
        } else if (message.getCount() == 1) {
            view.setDateText(getContext().getString(
                    R.string.feedback_detail_anzhi, message.getLabel()));
            view.setItemBackground(R.drawable.bg_message_receive);
        }
    }

    @Override
    public void onAppActionClick(AppItemView action) {
    }

    /**
     * Whether there are more pages available.
     */
    public boolean hasMore() {
        // Always false, so no further page is ever requested.
        return false;
    }
}
