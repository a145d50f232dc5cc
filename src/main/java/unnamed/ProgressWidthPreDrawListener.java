/*
 * Sizes a vote row's progress bar on the first pre-draw after bind, when the row has a measured
 * width. The space left after the header's measured width is capped at progressMaxWidth, and the
 * bar takes the share current/total of it.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ProgressWidthPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final CommentRatingRow row;

    final int progressMaxWidth;
    final int current;
    final int total;
    boolean done;

    ProgressWidthPreDrawListener(CommentRatingRow row, int progressMaxWidth, int current, int total) {
        this.row = row;
        this.progressMaxWidth = progressMaxWidth;
        this.current = current;
        this.total = total;
        done = false;
    }

    @Override
    public boolean onPreDraw() {
        if (!done) {

            int realWidth = row.root.getMeasuredWidth();

            // Example: a row 300 wide, headerWidth 120 and a cap of 150 give w = 150; with current
            // 4 and total 10 the bar is 150 * 4 / 10 = 60. The product is divided as integers
            // before 0.5 is added. While headerWidth is still 0 nothing is resized, yet done is
            // still set.
            if (row.owner.headerWidth > 0) {
                // 最终使用的宽度
                int w = realWidth - row.owner.headerWidth > progressMaxWidth
                        ? progressMaxWidth : realWidth - row.owner.headerWidth;

                ViewGroup.LayoutParams params = row.progressLayout.getLayoutParams();
                params.width = w;
                row.progressLayout.setLayoutParams(params);

                int progressWidth = total > 0 ? (int) ((w) * current / total + 0.5) : 0;
                ViewGroup.LayoutParams params1 = row.progressBar.getLayoutParams();
                params1.width = progressWidth;
                row.progressBar.setLayoutParams(params1);
            }

            done = true;
        }
        // Returning true lets the draw proceed.
        return true;
    }

}
