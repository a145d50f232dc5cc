/*
 * List screen for the controller: loading, content creation and the empty check all delegate to
 * FeedbackController. Content shows only when feedbackItems is non-null and holds at least one
 * item.
 */
package unnamed;

import android.view.View;

import anzhi.pad.R;

class FeedbackListPage extends StateLayout {

	final FeedbackController owner;

	FeedbackListPage(FeedbackController _owner, ActivityContext ctx) {
		super(ctx);
		owner =_owner;
	}

	@Override
	public boolean loadData(View view) {
		return owner.loadFeedbackItems();
	}


	@Override
	public View createContentView() {
		return owner.createFeedbackListView();
	}

	@Override
	public CharSequence getNoContentText(){
		return getContext().getString(R.string.feedback_feedback_list_no_content);
	}

	@Override
	public boolean shouldShowContent(){
		return owner.feedbackItems != null && owner.feedbackItems.size() > 0;
	}
}
