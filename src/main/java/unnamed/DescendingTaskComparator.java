package unnamed;

import java.util.Comparator;

class DescendingTaskComparator implements Comparator {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareTasks((DownloadTask) lhs, (DownloadTask) rhs);
	}
	
	public int compareTasks(DownloadTask candidateA, DownloadTask candidateB) {
		// Reversed comparison, so larger total sizes sort first: 300 against 100 gives a negative result.
		return Long.compare(candidateB.getTotalSize(), candidateA.getTotalSize());
	}
	
}
