/*
 * Lists feedback threads as AppEntry rows without paging. Each row is a MessageItemView showing
 * the title, a new-feedback count with its digits highlighted, and a date text taken from
 * getIconUrl. Tapping a row opens that package's detail through the activity's page helper and
 * marks the entry read in FeedbackCache. Deleting a row shows a modal progress dialog and hands
 * FeedbackDeleteRunnable to SerialTaskExecutor, which removes the entry from the list and the
 * cache and re-sets the items. Whenever a change leaves the list empty, the activity's
 * FeedbackController is asked to reload the feedback list.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

import java.util.List;

public class FeedbackListAdapter extends PagedListAdapter implements
        MessageDeleteListener {

    /**
     * Package-visible so that FeedbackDeleteRunnable can remove entries and save the cache.
     */
    FeedbackCache feedbackManager;
    
    private ActionBarActivity activity;
    
    public FeedbackListAdapter(ActionBarActivity cx,
            List items, AbsListView view) {
        super(cx, items, view, true);
        // Kept as the concrete activity so notifyDataSetChanged can reach getPageHelper.
        this.activity = cx;
        feedbackManager = FeedbackCache.getInstance(cx);
    }

  
    public boolean hasMore() {
        return false;
    }

    @Override
    protected int fetchPage(List result, int startIndex, int count) {
        // Adds nothing and returns 0, so all rows come from setItems.
        return 0;
    }

    @Override
    protected ViewHolder getItemView(int pos, ViewHolder convertedView) {
        Object item = getItem(pos);
        if (!(item instanceof AppEntry)) {
            return null;
        }

        AppEntry feedback = (AppEntry)item;
        MessageItemView view = null;
        if (convertedView instanceof MessageItemView) {
            view = (MessageItemView)convertedView;
            // A reused view gets this entry through setData, so its getData returns the right
            // entry when delete is clicked.
            view.setData(feedback);
        } else {
            view = new MessageItemView(getContext(), feedback);
        }

        bindFeedback(pos, view, feedback);
        return view;
    }
    
    /**
     * After the normal refresh, a null or empty list asks the controller to reload. With no
     * controller, nothing more happens.
     */
    public void notifyDataSetChanged(){
    	super.notifyDataSetChanged();
    	if(getItems() == null || getItems().size() <=0){
    		
    		FeedbackController controller = activity.getPageHelper();
    		if(controller != null){
    			controller.refreshFeedbackList();
    		}
    	}
    	
    }


    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        Object item = getItem(position);
        if (item instanceof AppEntry) {
            AppEntry message = (AppEntry)item;
            ActivityContext cx = getContext();
            // Opening the detail needs an ActionBarActivity context, but the entry is marked read
            // in either case.
            if (cx instanceof ActionBarActivity) {
                ((ActionBarActivity)cx).getPageHelper()
                        .showFeedbackDetail(message.getPackageName());
            }

            // Resets the local copy before caching it: size 0 makes the next bind show a zero
            // count, and setEnabled(true) is the flag bindFeedback passes to setTitle.
            message.setSize(0);
            message.setEnabled(true);
            feedbackManager.markAsRead(message);
        }
    }

    private void bindFeedback(int position, MessageItemView view,
                              AppEntry message) {
        view.setTitle(message.getTitle(), message.isEnabled());

        // Every position value binds the same count text and date text.
        if (message.getPosition() == 1) {
            view.setCountText(highlightCount(getContext().formatString(
                            R.string.feedback_feedback_list_new_feedback_count,
                            new Object[] {message.getSize()}), message));
            view.setDateText(message.getIconUrl());
        } else if (message.getPosition() == 2) {
            view.setCountText(highlightCount(getContext().formatString(
                            R.string.feedback_feedback_list_new_feedback_count,
                            new Object[] {message.getSize()}), message));
            view.setDateText(message.getIconUrl());
        } else {
            view.setCountText(highlightCount(getContext().formatString(
                            R.string.feedback_feedback_list_new_feedback_count,
                            new Object[] {message.getSize()}), message));
            view.setDateText(message.getIconUrl());
        }
        // The row reports delete clicks back to onDeleteClick with itself as the argument.
        view.setDeleteListener(this);
    }
    
    /**
     * Colours the countLen characters that end one character before the end of the string. This
     * assumes the formatted text puts exactly one character after the number. For example, size 12
     * gives countLen 2, and a content of "New (12)" (length 8) gives a span from 5 to 7, which
     * covers "12". A string shorter than countLen + 1 makes the start negative, which setSpan
     * rejects.
     */
    private SpannableStringBuilder highlightCount(String content, AppEntry feedback) {
        int countLen = String.valueOf(feedback.getSize()).length();
        SpannableStringBuilder highlightText = new SpannableStringBuilder(
                content);
        highlightText.setSpan(new ForegroundColorSpan(
                        getContext().getColorValue(R.color.hight_light_text)),
                content.length() - 1 - countLen, content.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlightText;
    }

    @Override
    public void onDeleteClick(MessageItemView view) {
        // The entry comes from the view's data, which getItemView set for this row.
        final AppEntry feedback = (AppEntry)view.getData();
        // to show the progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // The dialog cannot be dismissed by the user; FeedbackDeleteRunnable closes it when the
        // delete has run.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(R.string.waiting);
        progressDialog.display();

        // The serial executor runs deletes one after another, so the cache saves happen in click
        // order.
        SerialTaskExecutor.execute(new FeedbackDeleteRunnable(this, feedback,
                progressDialog));
    }

}
