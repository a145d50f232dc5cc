package unnamed;

import java.util.Comparator;

/**
 * Orders groups by name ignoring case; AlphabeticalList uses it to sort its letter groups.
 */
class NameComparator implements Comparator
{
    final AlphabeticalList owner;

    NameComparator(AlphabeticalList owner)
    {
        super();
        this.owner = owner;
    }

    public int compare(Object group1, Object group2)
    {
        return compareNames((ListHeaderItem) group1, (ListHeaderItem) group2);
    }

    public int compareNames(ListHeaderItem group1, ListHeaderItem group2)
    {
        // Example: "b" against "A" is positive, so "A" comes first; "a" and "A" compare equal.
        return group1.getName().compareToIgnoreCase(group2.getName());
    }
}
