/*
 * Background step started by fillRecommendList: it copies the filled items into the list
 * FillCallback will deliver, then runs the backup rounds on that copy.
 */
package unnamed;

import java.util.List;

class FillBackupTask implements Runnable {
    final HomeRecommendRequest home;
    final List filledItems;
    final List itemList;

    FillBackupTask(HomeRecommendRequest home, List filledItems, List items) {
        this.filledItems = filledItems;
        this.itemList = items;
        this.home = home;
    }

    @Override
    public void run() {
        this.filledItems.addAll(this.itemList);
        this.home.fillBackupItems(this.filledItems,
                this.home.unfilledPositions);
    }
}
