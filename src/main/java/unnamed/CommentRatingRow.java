/*
 * Holds one inflated vote row of the comment header: a label, a star rating, a count and a
 * progress bar coloured by star level. bind fills the row and registers a pre-draw listener that
 * sizes the bar once the row has been measured, using the header width shared through the owning
 * CommentHeaderView.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import anzhi.pad.R;

class CommentRatingRow {

    final CommentHeaderView owner;

    public CommentRatingRow(CommentHeaderView owner) {
        this.owner = owner;
        root = View.inflate(owner.getContext(), R.layout.comment_header_right, null);
        leftText = (TextView) root.findViewById(R.id.txt_left);
        rightText = (TextView) root.findViewById(R.id.txt_right);
        rating = (RatingBar) root.findViewById(R.id.rating);
        progressLayout = root.findViewById(R.id.progress_layout);
        progressBar = root.findViewById(R.id.progress);
    }

    private TextView leftText;
    private TextView rightText;
    private RatingBar rating;
    /**
     * Package-visible so ProgressWidthPreDrawListener can resize them.
     */
    View progressLayout;
    View progressBar;
    View root;

    public void bind(String text, int star, int current, int total) {
        leftText.setText(text);
        rightText.setText(current + "");
        rating.setRating(star);

        // 票数最多的一行用于测量头部宽度
        if (current == total) {
            owner.headerWidth = measureWidth();
        }

        final int rightWidth = owner.activity.getDimensionPixel(R.dimen.detail_comment_header_right_progress_width);
        // Each bind adds another listener; each one acts only on its first pre-draw and afterwards
        // just lets drawing proceed.
        root.getViewTreeObserver().addOnPreDrawListener(
                new ProgressWidthPreDrawListener(this, rightWidth, current, total));

        // Stars 1 to 5 map from green to red; any other value leaves the bar's current background.
        int drawable = 0;
        switch (star) {
        case 5:
            drawable = R.drawable.bg_vote_red;
            break;
        case 4:
            drawable = R.drawable.bg_vote_orange;
            break;
        case 3:
            drawable = R.drawable.bg_vote_yellow;
            break;
        case 2:
            drawable = R.drawable.bg_vote_light_green;
            break;
        case 1:
            drawable = R.drawable.bg_vote_green;
            break;
        }
        if (drawable != 0) {
            progressBar.setBackgroundResource(drawable);
        }

    }

    /**
     * Measures the row with no size limit to get its natural width. The inflated root has no
     * parent, so it may have no layout params, and wrap-content params are set first.
     */
    private int measureWidth() {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(widthSpec, heightSpec);
        return root.getMeasuredWidth();
    }

    public View getRootView() {
        return root;
    }
}
