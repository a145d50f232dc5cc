package unnamed;

/**
 * Told by a ProgressButton how far its shown progress has come.
 */
public interface SizeChangeListener {
    void onProgressChanged(float progress, float target);
}
