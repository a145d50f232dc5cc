/*
 * Base for building groups of IndexedItem from a flat list. A subclass's buildGroups calls addItem
 * per item, which finds or creates the ListHeaderItem with that name and places the item by binary
 * search with the item comparator. Groups are appended in creation order, so any ordering comes
 * from sorting groups afterwards with createGroupComparator.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class GroupedList
{
    protected List items;
    protected List groups;
    protected int type;
    protected Context context;

    public GroupedList(int type, List items, Context context)
    {
        super();
        this.items = items;
        groups = new ArrayList();
        this.type = type;
        this.context = context;
    }

    protected void addItem(IndexedItem item, String groupId)
    {
        // Every group created through this path gets group index 0.
        insertItem(item, groupId, 0);
    }

    protected void insertItem(IndexedItem item, String groupId, int groupIndex)
    {
        ListHeaderItem group = findGroup(groupId);

        if (group == null)
        {
            group = new ListHeaderItem();
            group.setName(groupId);
            group.setGroupIndex(groupIndex);

            // binarySearch returns the index of an equal item, or -(insertion point) - 1 when none
            // exists; for example, -1 when the item sorts before all others. That value goes to
            // insertItem unchanged, and the search assumes the group's items are sorted by this
            // comparator.
            int position = Collections.binarySearch(group.getItems(), item, createItemComparator());
            group.insertItem(item, position);

            groups.add(group);
        }
        else
        {
            int position = Collections.binarySearch(group.getItems(), item, createItemComparator());
            group.insertItem(item, position);
        }
    }

    private ListHeaderItem findGroup(String groupId)
    {
        // This is a linear scan with case-sensitive equals. The first matching name wins, and null
        // means no group has that name.
        for (Iterator groupIter = groups.iterator(); groupIter.hasNext(); )
        {
            ListHeaderItem group = (ListHeaderItem) groupIter.next();
            if (group.getName().equals(groupId))
            {
                return group;
            }
        }

        return null;
    }

    protected Comparator createItemComparator()
    {
       return new ItemComparator(this);
    }

    protected Comparator createGroupComparator()
    {
        return new GroupIndexComparator(this);
    }

    protected abstract List buildGroups();
}
