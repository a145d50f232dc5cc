package unnamed;

/**
 * Told by PushManager whether a push request of the observed tag went through.
 */
public interface PushStatusObserver {
    void onPushSucceeded(int result, int mode);

    void onPushFailed(int result, int mode);
}
