/*
 * Holds one comment row. The constructor inflates the comment layout through the owner and keeps
 * its rating, version, content, username and time views, which the setters then fill. Binding
 * needs no work, so onBind and onUnbind are empty.
 */
package unnamed;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import anzhi.pad.R;

public class CommentItem extends ItemHolder implements ViewHolder {

	private View holderView;
	private RatingBar ratingBar;
	private TextView versionText;
	private TextView contentText;
	private TextView usernameText;
	private TextView timeText;

	public CommentItem(ActivityContext owner, ScoredItem data) {
		super(owner, data);
		this.createView();
	}

	public void setRating(float rating) {
		// No null check; this relies on the layout containing the rating bar.
		this.ratingBar.setRating(rating);
	}

	public void setVersion(CharSequence txt) {
		// Null text leaves the previous value in place rather than clearing it; the same holds for
		// the other text setters.
		if (txt != null)
			this.versionText.setText(txt);
	}

	public void setContent(CharSequence txt) {
		if (txt != null)
			this.contentText.setText(txt);
	}

	public void setUsername(CharSequence txt) {
		if (txt != null)
			this.usernameText.setText(txt);
	}

	public void setTime(CharSequence txt) {
		if (txt != null)
			this.timeText.setText(txt);
	}

	public View createView() {
		this.holderView = inflateView(R.layout.detail_comment_holder);
		// If inflation yields null, the view fields stay null and getView returns null.
		if (this.holderView != null) {
			this.ratingBar = (RatingBar) this.holderView
					.findViewById(R.id.rat_rating);
			this.versionText = (TextView) this.holderView
					.findViewById(R.id.txt_version);
			this.contentText = (TextView) this.holderView
					.findViewById(R.id.txt_content);
			this.usernameText = (TextView) this.holderView
					.findViewById(R.id.txt_username);
			this.timeText = (TextView) this.holderView
					.findViewById(R.id.txt_time);
		}
		return this.holderView;
	}

	@Override
	public View getView() {
		return this.holderView;
	}

	@Override
	public void onBind() {
	}

	@Override
	public void onUnbind() {
	}
}
