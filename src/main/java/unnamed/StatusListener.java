package unnamed;

/**
 * Told by InstalledAppCache when the update state of the installed apps changes.
 */
public interface StatusListener {
    void onItemChanged(int count, int activeCount, String name);

    void onDownloadCountChanged(int count);
}
