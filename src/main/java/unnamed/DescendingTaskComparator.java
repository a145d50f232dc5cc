package unnamed;

import java.util.Comparator;

class DescendingTaskComparator implements Comparator {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareTasks((DownloadTask) lhs, (DownloadTask) rhs);
	}
	
	public int compareTasks(DownloadTask candidateA, DownloadTask candidateB) {
		// Negated difference, so larger total sizes sort first: 300 against 100 gives -200.
		return (int) ((candidateA.getTotalSize() - candidateB.getTotalSize()) * -1);
	}
	
}
