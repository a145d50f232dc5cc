/*
 * Orders apps by the first letter of the pinyin form of their names, with nameless apps first.
 * Each comparison also leaves its result in lastResult.
 */
package unnamed;

import java.util.Comparator;

class TitleComparator implements Comparator {
    TitleComparator(InstalledAppCache cache) {
        this.outer = cache;
        lastResult = 0;
    }
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareTitles((AppInfo) obj1, (AppInfo) obj2);
    }
    public int compareTitles(AppInfo first, AppInfo second) {
        // Boolean.compare puts false before true, so an app with an empty name sorts before one
        // with a name, and two empty names compare as equal.
        lastResult = Boolean.compare(!StringUtils.isEmpty((CharSequence) first.getName()), !StringUtils.isEmpty((CharSequence) second.getName()));
        if (!StringUtils.isEmpty((CharSequence) first.getName()) && !StringUtils.isEmpty((CharSequence) second.getName())) {
            try {
                // Only the first character is converted, lowercased and compared. If the converted
                // letters are 'a' and 'c', the result is 'a' - 'c' = -2.
                String s = StringUtils.toPinyin(first.getName().substring(0, 1), false, null).toLowerCase();
                String s1 = StringUtils.toPinyin(second.getName().substring(0, 1), false, null).toLowerCase();
                lastResult = s.charAt(0) - s1.charAt(0);
            } catch (IndexOutOfBoundsException exception) {
                Logger.exception(exception);
            }
        }
        // If either name is empty, empty names sort first. If an index is out of range, 0 is
        // returned.
        return lastResult;
    }

    final InstalledAppCache outer;
    int lastResult;
}
