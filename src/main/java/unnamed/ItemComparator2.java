/*
 * Comparator for InstalledApp entries: compare casts its raw Object arguments, so any other type
 * throws ClassCastException, and delegates to compareItems.
 */
package unnamed;

import java.util.Comparator;

class ItemComparator2 implements Comparator {

    final InstalledAppCache owner;

    ItemComparator2(InstalledAppCache owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((InstalledApp)lhs, (InstalledApp)rhs);
    }

    public int compareItems(InstalledApp o1, InstalledApp o2) {
        return 0;
    }

}
