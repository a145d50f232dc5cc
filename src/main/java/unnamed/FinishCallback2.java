package unnamed;

/**
 * Told when the back icon or title of the action bar is tapped, to leave the current screen.
 */
public interface FinishCallback2 {
    void onFinish();
}
