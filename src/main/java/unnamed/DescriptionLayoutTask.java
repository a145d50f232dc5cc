/*
 * Shows the expand icon when the description needs more than five lines and makes it invisible
 * otherwise; DetailPage.refreshContent posts it after setting the text.
 */
package unnamed;

import android.view.View;

class DescriptionLayoutTask implements Runnable {
    final DetailPage owner;

    DescriptionLayoutTask(DetailPage page) {
        this.owner = page;
    }

    @Override
    public void run() {
        if (this.owner.descriptionText.getLineCount() <= 5)
            this.owner.descriptionExpand.setVisibility(View.INVISIBLE);
        else
            this.owner.descriptionExpand.setVisibility(View.VISIBLE);
    }
}
