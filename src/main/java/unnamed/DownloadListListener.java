package unnamed;

/**
 * Told by a ManageDownloadAdapter when its download sections have been rebuilt.
 */
public interface DownloadListListener {
    void onDownloadsChanged();

    void onDownloadsRefreshed();
}
