/*
 * Sorts AppEntry items newest first by parsing each entry's getIconUrl string with the owning
 * FeedbackCache's dateFormat.
 */
package unnamed;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator {
	
	final FeedbackCache owner;
	
	DateComparator(FeedbackCache cache) {
		this.owner = cache;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareDates((AppEntry) lhs, (AppEntry) rhs);
	}
	
	public int compareDates(AppEntry candidateA, AppEntry candidateB) {
		Date dateA = null;
		Date dateB = null;
		int result = 0;
		try {
			dateA = owner.dateFormat.parse(candidateA.getIconUrl());
			dateB = owner.dateFormat.parse(candidateB.getIconUrl());
			if (dateA != null && dateB != null) {
				// Negating compareTo puts later dates first: if A is after B, compareTo is
				// positive and the result negative.
				result = (-1) * dateA.compareTo(dateB);
			}
			
		} catch (ParseException localParseExp) {
			// Ignore this Exception
		}
		// If either string fails to parse, result stays 0 and the pair counts as equal.
		return result;
	}
}
