package unnamed;

/**
 * Told by InstalledAppCache when its list of installed apps and updates has been refreshed.
 */
public interface RefreshListener2 {
    void onRefresh();
}
