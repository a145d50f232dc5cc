/*
 * Row container for a GridItemCard that filters requestLayout: before its first onLayout every
 * request passes, and after that requests are dropped while the card's layoutLocked flag is set.
 * lockLayout and unlockLayout forward to the card, so the flag lives in one place.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

class GridItemLayout extends RelativeLayout {
    final GridItemCard owner;
    private boolean laidOut = false;

    GridItemLayout(GridItemCard owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void requestLayout() {
        if (!laidOut) {
            super.requestLayout();
        } else if (!owner.layoutLocked) {
            super.requestLayout();
        }
    }

    /**
     * Holds back layout requests of the card while a row is rebound.
     */
    void lockLayout() {
        owner.lockLayout();
    }

    void unlockLayout() {
        owner.unlockLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        laidOut = true;
        super.onLayout(changed, l, t, r, b);
    }
}
