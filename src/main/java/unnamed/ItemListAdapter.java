/*
 * List adapter over a private copy of ItemInfo entries, each drawn by an AppIconAdapter kept in
 * its view's tag. It registers itself as the click listener of the given source. On a click, the
 * item's position field decides between opening an app detail and starting a subject detail
 * screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SubjectDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter implements OnItemViewClickListener {
    private List items;
    private ActivityContext activity;

    public ItemListAdapter(ActivityContext context, List items, ItemClickSource observable) {
        activity = context;
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setItems is called.
        this.items = new ArrayList(items);
        observable.setItemClickListener((OnItemViewClickListener) this);
    }

    public void setItems(List items) {
        // Skips the copy when handed its own list, because clearing it first would also empty the
        // source. The notify runs in either case.
        if(this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        activity.notifyAdapter(this);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the size give null.
        return items == null || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemInfo item = (ItemInfo) getItem(position);
        if (item != null) {
            boolean enteredConvertView = true;
            if (convertView == null || !(convertView.getTag() instanceof AppIconAdapter)) {
                enteredConvertView = false;
            }

            AppIconAdapter icon;
            if (enteredConvertView) {
                icon = (AppIconAdapter) convertView.getTag();
                icon.setPosition(position);
                icon.setData(item);
            } else {
                icon = new AppIconAdapter(activity, item);
                icon.setPosition(position);
                icon.getView().setNextFocusDownId(99999);
                icon.getView().setTag(icon);
            }

            icon.onBind();
            view = icon.getView();
        }

        return view;
    }

    @Override
    public void onItemClick(int position, View view) {
        if (view.getTag() instanceof AppIconAdapter) {
            AppIconAdapter adapter = (AppIconAdapter) (view.getTag());
            ItemInfo itemInfo = (ItemInfo) (adapter.getData());
            // A position value of 1 uses the name as a detail key and opens the app detail only
            // inside MainActivity. A value of 2 parses the name as a long subject id, so "42"
            // gives 42, and starts SubjectDetailActivity with the adapter position. A non-numeric
            // name is logged and nothing opens. Other values only record the statistic id.
            NavigationPath.append2(0x100006);
            if (itemInfo.getPosition() == 1) {
                AppInfo appInfo = new AppInfo();
                String name = itemInfo.getName();
                appInfo.setDetailKey(name);
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).openAppDetail(appInfo);
            } else if (itemInfo.getPosition() == 2) {
                try {
                    NavigationPath.append2(0x210000);
                    long topicId = Long.parseLong(itemInfo.getName());
                    Intent intent = new Intent(activity, SubjectDetailActivity.class);
                    intent.putExtra(SubjectDetailActivity.SUBJECT_ID_EXTRA, topicId);
                    intent.putExtra(SubjectDetailActivity.SRC_POSITION_EXTRA, position);
                    activity.startActivity(intent);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }

            }
        }
    }
}
