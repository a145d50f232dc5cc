package unnamed;

/**
 * Told by InstalledAppCache which packages were installed or removed.
 */
public interface DownloadStatusListener {
    void onAdded(String[] packages);

    void onRemoved(String[] packages);
}
