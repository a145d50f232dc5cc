/*
 * Pages comments into the comments tab's list and binds each ScoredItem to a CommentItem row. Each
 * page is fetched with a CommentListRequest for the owner's app, tagged with the path saved in the
 * owner's referrer by matches().
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

class CommentListAdapter extends PagedListAdapter {
	final CommentsPage owner;
	private boolean firstLoad = false;

	public CommentListAdapter(CommentsPage owner, ActivityContext activity, List items, ListView list) {
		super(activity, items, list, false);
		this.owner = owner;
	}

	@Override
	protected int fetchPage(List result, int from, int len) {
		// This summary is filled by the request but not kept; the header's summary comes from
		// CommentsPage instead.
		CommentSummary summary = new CommentSummary();
		CommentListRequest req = new CommentListRequest(getContext());
		req.setParams(owner.getData().getId(), from, len, owner.getData().getPackageName());
		req.setResponseParams(result, summary, from);

		if (firstLoad) {
			req.setPath(owner.referrer);
			firstLoad = false;
		} else {
			req.setPath(owner.referrer);
		}
		// The request appends rows to result starting at index from; its status code is returned
		// to the paging base class.
		return req.execute();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

	}

	@Override
	protected ViewHolder getItemHolder(int position,ViewHolder recycled) {
		// Rows that are not ScoredItem get no holder.
		Object item = this.getItem(position);
		CommentItem itemView = null;
		if (!(item instanceof ScoredItem)) {
			return null;
		} else {
			ScoredItem comment = (ScoredItem) item;
			// A recycled CommentItem is refilled rather than rebuilt.
			if (recycled instanceof CommentItem) {
				itemView = (CommentItem) recycled;
				itemView.setData(comment);
			} else {
				itemView = new CommentItem(this.getContext(), comment);

			}
			bindComment(position, itemView, comment);
			return itemView;
		}
	}

	private void bindComment(int index, CommentItem item, ScoredItem comment) {

		// ScoredItem fields are reused here: description holds the version, name holds the text,
		// version holds the user name and url holds the time.
		item.setRating(comment.getRating());
		item.setVersion(comment.getDescription());
		item.setContent(comment.getName());
		item.setUsername(comment.getVersion());
		String formatedDate = comment.getUrl();
		if (!StringUtils.isEmpty(formatedDate)) {
			// Drops everything from the last colon on, so a time such as 12:30:45 shows as 12:30.
			formatedDate = formatedDate.substring(0, formatedDate.lastIndexOf(":"));
			item.setTime(formatedDate);
		}

	}
	
	@Override
	protected void onFinish() {
		firstLoad = true;
		super.onFinish();
	}

}
