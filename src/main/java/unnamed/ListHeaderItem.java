package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the installed app list: its name (shown as its title), its sort index and its items.
 */
public class ListHeaderItem implements Countable {
    private String name;
    private int    groupIndex;
    private List   items = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String value) {
        name = value;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int value) {
        groupIndex = value;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List value) {
        items = value;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The section size the installed-app adapter (a SectionedListAdapter) adds up.
     */
    public int count() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * position is a Collections.binarySearch result: a negative one, -(insertion point) - 1, is
     * turned back into the insertion point.
     */
    public void insertItem(IndexedItem item, int position) {
        items.add(position < 0 ? -position - 1 : position, item);
    }
}
