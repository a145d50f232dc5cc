/*
 * Orders ListHeaderItem groups ascending by group index; GroupedList returns it as its default
 * group comparator.
 */
package unnamed;

import java.util.Comparator;

class GroupIndexComparator implements Comparator
{
    final GroupedList owner;

    GroupIndexComparator(GroupedList owner)
    {
        super();
        this.owner = owner;
    }

    public int compare(Object group1, Object group2)
    {
        return compareGroups((ListHeaderItem) group1, (ListHeaderItem) group2);
    }

    public int compareGroups(ListHeaderItem group1, ListHeaderItem group2)
    {
        // Example: indexes 2 and 5 give -3, so index 2 sorts first.
        return group1.getGroupIndex() - group2.getGroupIndex();
    }
}
