/*
 * Groups indexed items by the first character of their index letter and sorts the resulting groups
 * by name ignoring case, reusing the find-or-create insertion of GroupedList.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlphabeticalList extends GroupedList
{
    public AlphabeticalList(int type, List items, Context context)
    {
        super(type, items, context);
    }

    @Override
    public List buildGroups()
    {
        // The loop runs over a copy of items, not the shared list itself. Items whose index letter
        // is empty join no group.
        for (IndexedItem item : new ArrayList<IndexedItem>(items))
        {
            if (!StringUtils.isEmpty(item.getIndexLetter()))
            {
                // The group key is the first character as it stands, so index letter "Be" goes to
                // group "B", while "b" would form a separate group.
                addItem(item, String.valueOf(item.getIndexLetter().charAt(0)));
            }
        }

        Collections.sort(groups, createGroupComparator());

        return groups;
    }

    @Override
    protected Comparator createGroupComparator()
    {
        return new NameComparator(this);
    }
}
