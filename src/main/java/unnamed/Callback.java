package unnamed;

/**
 * Told once when the work it was handed on with has run to its end.
 */
public interface Callback {
    void onComplete();
}
