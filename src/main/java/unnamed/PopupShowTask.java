/*
 * Deferred step of GridItemCard.showPopup. Posted to the card's view, it gets the PopupPositioner
 * from the MarketGridView and shows the card's popup anchored to that view, first below and, if
 * that fails, above. The positioner is then registered with ListenerHolder.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

class PopupShowTask implements Runnable {
    final AbsListView gridView;
    final View anchorView;
    final boolean animate;
    final GridItemCard owner;

    PopupShowTask(GridItemCard owner, AbsListView gridView, View anchorView, boolean animate) {
        this.owner = owner;
        this.gridView = gridView;
        this.anchorView = anchorView;
        this.animate = animate;
    }

    @Override
    public void run() {
        // The cast holds because showPopup posts this task only when the list is a MarketGridView.
        PopupPositioner pp = ((MarketGridView) gridView).initTouchSlop();
        int margin = owner.getOwner().getPixelSize(R.dimen.list_popup_left_margin);
        owner.getOwner().getPixelSize(R.dimen.list_popup_above_offset);
        // Below first. If show returns false, the popup gets the above background and is shown
        // above with the same margin and no offset.
        if (!pp.show(owner.popup, anchorView, PopupPositioner.POSITION_BELOW,
                margin, 0, animate)) {
            owner.popup.setBackgroundBelow(false);
            pp.show(owner.popup, anchorView, PopupPositioner.POSITION_ABOVE,
                    margin, 0, animate);
        }
        ListenerHolder.getInstance().setListener(pp);
    }
}
