package unnamed;

import java.util.Comparator;

class ItemComparator implements Comparator
{
    final GroupedList owner;

    ItemComparator(GroupedList owner)
    {
        super();
        this.owner = owner;
    }

    public int compare(Object item1, Object item2)
    {
        return compareItems((IndexedItem) item1, (IndexedItem) item2);
    }

    public int compareItems(IndexedItem item1, IndexedItem item2)
    {
        int compareValue;
        // When index names match ignoring case, the higher sort key comes first: keys 5 and 2 give
        // a negative result, so 5 precedes 2.
        if (item1.getIndexName().compareToIgnoreCase(item2.getIndexName()) == 0)
        {
            return Long.compare(item2.getSortKey(), item1.getSortKey());
        }
        else
        {
            // An empty index letter sorts before any non-empty one; two empty letters compare
            // equal even though their names differ.
            if ((StringUtils.isEmpty(item2.getIndexLetter())) || (StringUtils.isEmpty(item1.getIndexLetter())))
            {
                compareValue = Boolean.compare(!StringUtils.isEmpty(item1.getIndexLetter()), !StringUtils.isEmpty(item2.getIndexLetter()));
            }

            else
            {
                compareValue = item1.getIndexLetter().compareToIgnoreCase(item2.getIndexLetter());
            }

        }

        return compareValue;
    }
}
