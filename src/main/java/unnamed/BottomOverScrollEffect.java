/*
 * Absorb step of a Flinger for the grid's bottom over-scroll: each call turns the velocity into
 * scrollTopBy or scrollBottomBy on the owning grid with over-scroll allowed, chosen by which edge
 * is UNDER_LAYING or JOINTED, and calls finish() when neither applies.
 */
package unnamed;

import android.view.View;

class BottomOverScrollEffect extends Flinger {
    final PinnedHeaderGridView owner;

    BottomOverScrollEffect(PinnedHeaderGridView listView, View target) {
        super(target);
        owner = listView;
    }

    @Override
    public void absorb(long now, int velocity, int scrollOffset, int topBound, int bottomBound, boolean overScrolled) {
        if (owner.touchActive) {
            finish();
        }
        // Negative velocity moves the top edge; finish() is called once scrollOffset reaches
        // -getTopViewHeight(), yet that step still scrolls.
        if (velocity < 0 && (owner.topState == HeaderState.UNDER_LAYING || owner.topState == HeaderState.JOINTED)) {
            if (scrollOffset <= -owner.getTopViewHeight()) {
                finish();
            }
            owner.scrollTopBy(-velocity, true);
        } else if (velocity > 0
                && (owner.bottomState == HeaderState.UNDER_LAYING || owner.bottomState == HeaderState.JOINTED)) {
            if (scrollOffset >= owner.getBottomViewHeight()) {
                finish();
            }
            owner.scrollBottomBy(-velocity, true);
        } else {
            finish();
        }
    }
}
