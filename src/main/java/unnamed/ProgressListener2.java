package unnamed;

/**
 * Told by an ArcProgressView each time the progress it draws changes.
 */
public interface ProgressListener2 {
    void onProgressChanged(float progress);
}
