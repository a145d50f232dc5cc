/*
 * Lists the action items that come after the first offset entries, building a new TextView per
 * item that carries the item as its tag and the item kind as its id.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import anzhi.pad.ui.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ListOffsetAdapter extends BaseAdapter {

	private int offset;
	private List items = new ArrayList();

	private final ActionBarActivity activity;

	public ListOffsetAdapter(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setItems(List items, int offset) {
		this.items.clear();
		this.items.addAll(items);
		this.offset = offset;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 5 items and offset 2 the count is 3 and position 0 maps to index 2; offset must not
		// exceed the item count or the count goes negative.
		return items.size() - offset;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position + offset);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the action bar's own item list at the same shifted index, not from
		// this adapter's copy.
		return ((ActionItem) ActionBarActivity.getActionBar(activity).getItems()
				.get(position + offset)).getKind();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = ActionBarActivity.createActionItemViewFor(activity);
		ActionItem item = (ActionItem) items.get(position + offset);
		item.setView(v);
		v.setTag(item);
		v.setText(item.getTitle());
		v.setId(item.getKind());
		return v;
	}

}
