/*
 * Groups AppTask objects under a title and tracks a selected position, exposing its size through
 * Countable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList implements Countable {
    private int selectedIndex;

    private List items;

    private CharSequence title;

    public ItemList(CharSequence title) {
        this.title = title;
        items = new ArrayList();
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The raw list accepts any type through addItems, so this cast throws ClassCastException for
     * non-AppTask entries. The index must be in range.
     */
    public AppTask getItem(int index) {
        return (AppTask) items.get(index);
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public List getItems() {
        return items;
    }

    public void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    @Override
    public int count() {
        return items.size();
    }

    public void addItems(List itemList) {
        items.addAll(itemList);
    }

    public void clearItems() {
        items.clear();
    }
}
