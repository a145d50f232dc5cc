/*
 * Sends a reply for one message and then closes the loading dialog. On HTTP 200 it appends the
 * reply to the detail list locally instead of fetching again, then clears the input; on failure it
 * shows a long toast. The local row uses the reply text as name, count 0, the user label as
 * description and the current time as label.
 */
package unnamed;

import android.widget.Toast;

import anzhi.pad.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class SubmitReplyTask implements Runnable {

	final FeedbackController owner;
	final String messageId;
	final String content;

	SubmitReplyTask(FeedbackController _owner, String _messageId, String _content) {
		owner = _owner;
		messageId = _messageId;
		content = _content;
	}



	public void run() {
		int result = new MessageReplyRequest(owner.activity).setParams(new Object[]{messageId, content}).execute();
		owner.activity.dismissLoadingDialog(14);
		if (result == HttpURLConnection.HTTP_OK) {
			final ItemDetail detail = new ItemDetail();
			detail.setName(content);
			detail.setCount(0);
			detail.setDescription(owner.activity.getString(R.string.feedback_detail_username));
			Date curDate = new Date(System.currentTimeMillis());
			// The pattern gives year/month/day hour:minute in the default locale and time zone.
			detail.setLabel(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(curDate));
			List item = owner.detailAdapter.getItems();
			item.add(detail);
			owner.detailAdapter.setItems(item);
			// Clearing the input is posted to the activity as ClearInputTask once the list has
			// been updated.
			owner.activity.post(new ClearInputTask(this));
		} else {
			owner.activity.showToast(R.string.feedback_new_failed_toast, Toast.LENGTH_LONG);
		}
	}
}
