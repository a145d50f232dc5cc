/*
 * Supplies PermissionItemView rows for the DetailPage permission list. It shows at most six items
 * while the owner's expand tag is false and all of them when it is true. Each row view keeps its
 * PermissionItemView in its tag for reuse.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

class PermissionListAdapter extends BaseAdapter {

    final DetailPage owner;
    List items = null;

    public PermissionListAdapter(DetailPage owner, List items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With no items or no expand button yet, the list shows no rows.
        if(this.items == null || this.owner.permissionExpand == null)
            return 0;

        Boolean expand = (Boolean)this.owner.permissionExpand.getTag();
        // Example: 9 items show 6 when collapsed and 9 when expanded; 4 items show 4 either way. A
        // null tag throws on unboxing.
        if(!expand.booleanValue() && this.items.size()>6){
            return 6;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object objItem = getItem(position);

        if(objItem instanceof PermissionItem) {
            PermissionItem item = (PermissionItem)objItem;
            PermissionItemView permissionItemView;
            // A recycled row that carries a PermissionItemView is rebound instead of being
            // rebuilt.
            if(convertView != null && (convertView.getTag() instanceof PermissionItemView)) {
                permissionItemView = (PermissionItemView)convertView.getTag();
                permissionItemView.bind(item);
            } else {
                permissionItemView = new PermissionItemView(this.owner, item);
                permissionItemView.getView().setTag(permissionItemView);
            }

            convertView = permissionItemView.getView();
        }
        // For any entry that is not a PermissionItem, convertView is returned unchanged and may be
        // null.
        return convertView;
    }
}
