package unnamed;

/**
 * Told when the back arrow of a dialog's content view is tapped or back is pressed on it.
 */
public interface BackCallback {
    void onBack();
}
