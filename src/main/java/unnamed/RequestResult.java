/*
 * Cache entry used by BaseRequest: getKey returns the stored body, and saveCache takes request
 * time, interval and body.
 */
package unnamed;

public interface RequestResult {
    boolean saveCache(long before, long after, String changes);

    boolean isReady();

    boolean isCached();

    boolean needsUpdate();

    String getKey();
}
