/*
 * Completion callback paired with ConfigFetchTask. It resumes the push request by calling
 * doRequestPush with the timestamp captured when it was created, without checking whether the
 * config fetch succeeded.
 */
package unnamed;

class ConfigReadyCallback implements Callback {
    final PushManager manager;
    final long timestamp;

    ConfigReadyCallback(PushManager manager, long timestamp) {
        this.manager = manager;
        this.timestamp = timestamp;
    }

    @Override
    public void onComplete() {
        manager.doRequestPush(timestamp);
    }
}
