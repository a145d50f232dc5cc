/*
 * Builds the rating header: an inflated summary on the left, five vote rows to its right and an
 * inflated comment bar below the summary. setScores fills the summary and binds each row. The rows
 * share headerWidth through this view, so their progress bars can be sized on first draw. Comment
 * button clicks reach the listener through CommentButtonClickListener.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

/**
 * 详情页下部评论按钮上面的头
 *
 */
public class CommentHeaderView extends RelativeLayout {

    /**
     * Package-visible so CommentRatingRow can read dimensions through it.
     */
    ActivityContext activity;

    private View leftContainer;
    private TextView averageText;
    private TextView people;
    private RatingBar rating;

    private LinearLayout rightContainer;
    private CommentRatingRow[] rows;

    /**
     * Written by the row with the most votes during setScores and read by every row's pre-draw
     * listener; 0 means not yet measured, and then no bar is resized.
     */
    int headerWidth;

    private RelativeLayout commentBarContainer;
    private TextView commentButton;
    private TextView commentText;

    public CommentHeaderView(ActivityContext activity) {
        super(activity);
        this.activity = activity;
        setClickable(false);
        setPadding(activity.dpToPx(24), activity.dpToPx(10), activity.dpToPx(24), activity.dpToPx(10));

        // 左边
        leftContainer = activity.inflateView(R.layout.comment_header_left);
        // The right column and the comment bar are placed with RIGHT_OF and BELOW rules that refer
        // to this id, so it must be set before those rules are built.
        leftContainer.setId(1);
        averageText = (TextView) leftContainer.findViewById(R.id.txt_average_top);
        people = (TextView) leftContainer.findViewById(R.id.txt_average_bottom);
        rating = (RatingBar) leftContainer.findViewById(R.id.rating);
        addView(leftContainer);

        // 右边
        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.VERTICAL);

        rows = new CommentRatingRow[5];
        // Each row gets weight 1, so the five rows share the column height set below.
        for (int i = 0; i < 5; i++) {
            rows[i] = new CommentRatingRow(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            rightContainer.addView(rows[i].getRootView(), params);
        }

        int rh = activity.getDimensionPixel(R.dimen.detail_comment_header_left_height);

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, rh);
        layout.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
        layout.leftMargin = activity.dpToPx(12);
        addView(rightContainer, layout);

        // 评论
        commentBarContainer = (RelativeLayout) activity.inflateView(R.layout.comment_header_bottom);

        commentButton = (TextView) commentBarContainer.findViewById(R.id.comment_btn);
        commentText = (TextView) commentBarContainer.findViewById(R.id.comment_txt);
        commentButton.setOnClickListener(new CommentButtonClickListener(this));

        LayoutParams layout2 = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                activity.dpToPx(50));
        layout2.addRule(RelativeLayout.BELOW, leftContainer.getId());

        addView(commentBarContainer, layout2);

    }

    /**
     * levels and votes need at least five entries, one per row, and row j shows 5 - j stars, so
     * index 0 is the five-star row. Every row is scaled against the largest vote count: with votes
     * {10, 4, 0, 2, 1} the max is 10, so the first row's bar is full width and that row also sets
     * headerWidth. If all votes are 0, every row matches the max and gets an empty bar.
     */
    public void setScores(float rateAverage, int people, String[] levels, int[] votes) {
        averageText.setText(String.valueOf(rateAverage));
        this.people.setText(String.valueOf(people));
        rating.setRating((float) rateAverage);

        int max = 0;
        for (int i = 0; i < votes.length; i++) {
            if (votes[i] > max) {
                max = votes[i];
            }
        }
        for (int j = 0; j < rows.length; j++) {
            rows[j].bind(levels[j], 5 - j, votes[j], max);
        }
    }

    /**
     * Null until setListener is called; clicks are dropped until then.
     */
    OnCommentButtonClickListener listener;

    public void setListener(OnCommentButtonClickListener listener) {
        this.listener = listener;
    }

    public void setCommentButtonEnabled(boolean enabled) {
        if (commentButton != null) {
            commentButton.setEnabled(enabled);
        }
    }

    /**
     * 设置右边的评论文字提示
     */
    public void setCommentTextVisibility(int visibility) {
        if (commentText != null) {
            commentText.setVisibility(visibility);
        }
    }
}
