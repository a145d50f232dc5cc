/*
 * Builds one row of the permission list: a fixed-height RelativeLayout with a title at the top and
 * content below it, styled from the owner activity's colors and dimensions. The constructor
 * creates the views once and binds the first item. bind can later refill the same views with
 * another item, which PermissionListAdapter does for recycled rows.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

class PermissionItemView {

    private RelativeLayout container;
    private TextView titleView;
    private TextView contentView;

    /**
     * Holds the item last passed to bind.
     */
    private PermissionItem item;
    final DetailPage owner;
    public PermissionItemView(DetailPage owner, PermissionItem item) {
        this.owner = owner;
        this.createViews();
        this.bind(item);
    }

    private void createViews() {
        this.container = new RelativeLayout(this.owner.getActivity());
        // The height is fixed at dp(50) whatever the text length.
        this.container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.owner.getActivity().dp(50.0F)));
        this.titleView = new TextView(this.owner.getActivity());
        // The title needs an id so the content view can be placed below it.
        this.titleView.setId(R.id.detail_permission_title);
        this.titleView.setTextColor(this.owner.getActivity().color(R.color.grd_item_title));
        // Unit 0 is the pixel unit, so the dimension value is applied as raw pixels.
        this.titleView.setTextSize(0, this.owner.getActivity().dimension(R.dimen.grd_item_title_text_size));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.container.addView(this.titleView, params);

        this.contentView = new TextView(this.owner.getActivity());
        this.contentView.setTextColor(this.owner.getActivity().color(R.color.grd_item_content));
        this.contentView.setTextSize(0, this.owner.getActivity().dimension(R.dimen.grd_item_content_text_size));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored below the title by its id, so the two texts never overlap.
        params.addRule(RelativeLayout.BELOW, this.titleView.getId());
        this.container.addView(this.contentView, params);
    }

    /**
     * Replaces the item and both texts while keeping the views, so rebinding costs no new layout.
     */
    final void bind(PermissionItem item) {
        this.item = item;
        this.titleView.setText(item.getTitle());
        this.contentView.setText(item.getContent());
    }

    public View getView() {
        return this.container;
    }

}
