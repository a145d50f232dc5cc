/*
 * Absorb step of a Flinger that, while the top or bottom edge is OVER_SCROLLED, moves scrollOffset
 * by the velocity through scrollTopBy or scrollBottomBy without the overScroll flag, and otherwise
 * calls finish().
 */
package unnamed;

import android.view.View;

class TopOverScrollEffect extends Flinger {
    final PinnedHeaderGridView owner;

    TopOverScrollEffect(PinnedHeaderGridView listView, View target) {
        super(target);
        owner = listView;
    }

    @Override
    public void absorb(long now, int velocity, int scrollOffset, int topBound, int bottomBound, boolean overScrolled) {
        if (owner.topState == HeaderState.OVER_SCROLLED) {
            owner.scrollTopBy(-velocity, false);
        } else if (owner.bottomState == HeaderState.OVER_SCROLLED) {
            owner.scrollBottomBy(-velocity, false);
        } else {
            finish();
        }
    }
}
