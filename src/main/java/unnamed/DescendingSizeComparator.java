/*
 * Orders download tasks by total size, largest first.
 */
package unnamed;

import java.util.Comparator;

class DescendingSizeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((DownloadTask) lhs, (DownloadTask) rhs);
    }

    public int compareItems(DownloadTask left, DownloadTask right) {
        // Sizes 10 and 4 give -1, so 10 sorts first; equal sizes give 0.
        return left.getTotalSize() > right.getTotalSize()
            ? -1
            : left.getTotalSize() < right.getTotalSize()
                ? 1
                : 0;
    }

}
