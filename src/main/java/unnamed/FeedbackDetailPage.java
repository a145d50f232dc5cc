/*
 * Detail screen for one feedback conversation. loadData fetches the replies for
 * owner.currentDetailId into owner.replyItems, and createContentView builds a reply list above an
 * input row with a commit button. Building the view also sets owner.replyInput, detailListView and
 * detailAdapter, which the controller and SubmitReplyTask use afterwards, so those fields stay
 * unset until this page has built its content.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.net.HttpURLConnection;

class FeedbackDetailPage extends StateLayout {

	final FeedbackController owner;

	FeedbackDetailPage(FeedbackController _owner, ActivityContext ctx) {
		super(ctx);
		owner = _owner;
	}



	@Override
	public boolean loadData(View view) {
		MessageDetailRequest request = new MessageDetailRequest(owner.activity);
		request.setParams(NavigationPath.getPath());
		// The same list is then passed to the request as its response parameter; clearing it first
		// drops the previous conversation's rows.
		owner.replyItems.clear();
		// Only HTTP 200 counts as success; any other status returns false.
		return (request.setParams(new Object[]{owner.currentDetailId}).setResponseParams(owner.replyItems).execute()
				== HttpURLConnection.HTTP_OK);

	}

	@Override
	public View createContentView() {
		// MeasuredRelativeLayout caps the page's height at feedback_list_height.
		RelativeLayout contentView = new MeasuredRelativeLayout(this, owner.activity);
		int padding = owner.activity.getDimensionPixelSize(R.dimen.login_content_pading);
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.setPadding(padding, owner.activity.getDimensionPixelSize(R.dimen.login_edit_padding_left), padding, padding);
		LinearLayout inputLayout = new LinearLayout(owner.activity);
		// The framework inputArea id lets the reply list be anchored above this row by id.
		inputLayout.setId(android.R.id.inputArea);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, owner.activity.getDimensionPixelSize(R.dimen.login_edit_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputLayout.setLayoutParams(params);

		owner.replyInput = new EditText(owner.activity);
		CursorUtils.setCursorDrawable(owner.replyInput, R.drawable.text_cursor_holo);
		owner.replyInput.setTextColor(owner.activity.getColorValue(R.color.login_edit_font));
		owner.replyInput.setTextSize(0, owner.activity.getDimensionPixelSize(R.dimen.login_edit_font_size));
		owner.replyInput.setBackgroundResource(R.drawable.editview_input_pop_normal);
		owner.replyInput.setPadding(owner.activity.getDimensionPixelSize(R.dimen.login_edit_padding_left), 0, 0, 0);
		owner.replyInput.setSingleLine();
		// Zero width with weight 1 gives the input whatever width remains after the fixed-width
		// commit button.
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		inputLayout.addView(owner.replyInput, editParams);
		TextView commitButton = new TextView(owner.activity);
		commitButton.setText(R.string.feedback_detail_commit);
		commitButton.setGravity(Gravity.CENTER);
		commitButton.setBackgroundResource(R.drawable.dialog_btn_confirm);
		commitButton.setTextColor(owner.activity.getColorList(R.color.dialog_button_confirm));
		commitButton.setTextSize(0, owner.activity.getDimensionPixelOffset(R.dimen.dlg_button_text_size));
		commitButton.setFocusable(true);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(owner.activity.getDimensionPixelSize(R.dimen.login_text_width), LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParams.leftMargin = padding;
		commitButton.setOnClickListener(new DetailCommitClickListener(this));
		commitButton.setLayoutParams(buttonParams);
		inputLayout.addView(commitButton);
		contentView.addView(inputLayout);
		owner.detailListView = new HistoryListView(owner.activity);
		owner.detailListView.setDividerHeight(0);
		owner.detailListView.setVerticalScrollBarEnabled(false);
		owner.detailAdapter = new FeedbackDetailAdapter(owner.activity, owner.replyItems, owner.detailListView);
		owner.detailListView.setAdapter(owner.detailAdapter);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Anchored above the input row, so the list fills the leftover space and the input stays
		// at the bottom.
		params.addRule(RelativeLayout.ABOVE, android.R.id.inputArea);
		owner.detailListView.setLayoutParams(params);
		contentView.addView(owner.detailListView);
		return contentView;
	}
}
