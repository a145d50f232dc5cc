/*
 * Switches the DetailPage permission grid between expanded and collapsed on each click. The state
 * is kept as a Boolean tag on owner.permissionExpand, which this flips. The grid height comes from
 * the row count, item height and spacing. After expanding, a ScrollToTopRunnable is posted to
 * bring the permission section to the top.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import anzhi.pad.R;

class ExpandToggleListener implements View.OnClickListener {
    final DetailPage owner;
    final int rowCount;
    final int itemHeight;
    final int itemSpacing;

    ExpandToggleListener(DetailPage owner, int rowCount, int itemHeight,int itemSpacing) {
        this.owner = owner;
        this.rowCount = rowCount;
        this.itemHeight = itemHeight;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void onClick(View view) {
        // The tag must already hold a Boolean, since a null tag throws when unboxed.
        boolean expanded = !(Boolean) owner.permissionExpand.getTag();
        owner.permissionExpand.setTag(expanded);

        ViewGroup.LayoutParams permamentParams = owner.permissionGrid.getLayoutParams();
        if (expanded) {
            owner.permissionExpand.setImageResource(R.drawable.ic_collapse);
            if (permamentParams != null) {
                // Example: 4 rows of 60 px with 10 px spacing give 4*60 + 5*10 = 290 px.
                permamentParams.height = rowCount * itemHeight + (rowCount+1)* itemSpacing;
                owner.permissionGrid.setLayoutParams(permamentParams);
                // Posted so the scroll runs after the new height is applied.
                owner.getActivity().post(new ScrollToTopRunnable(this));
            }
        } else {
            owner.permissionExpand.setImageResource(R.drawable.ic_expand);
            if (permamentParams != null) {
                // Collapsed: two rows with spacing above, between and below them
                permamentParams.height = itemHeight * 2 + (2+1)* itemSpacing;
                owner.permissionGrid.setLayoutParams(permamentParams);
            }
        }
        // The adapter is notified so it can recount rows for the new tag value.
        if (owner.permissionAdapter != null)
            owner.getActivity().notifyAdapter(owner.permissionAdapter);
    }
}
