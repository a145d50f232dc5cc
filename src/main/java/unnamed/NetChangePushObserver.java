/*
 * One-shot observer that PushManager.doRequestPush registers under "KEY_AD_PUSH". On a result with
 * mode 2 it unregisters itself and clears pushRequested so a later request can start. A success
 * also records the timestamp with ConfigManager. Results with any other mode are ignored, and the
 * observer stays registered.
 */
package unnamed;

class NetChangePushObserver implements PushStatusObserver {
    final PushManager manager;
    final long timestamp;

    NetChangePushObserver(PushManager manager, long timestamp) {
        this.manager = manager;
        this.timestamp = timestamp;
    }

    @Override
    public void onPushSucceeded(int result, int mode) {
        if (mode == 2) {
            manager.unregisterObserver("KEY_AD_PUSH", this);
            ConfigManager.getInstance(manager.context).markPushRequested(timestamp);
            manager.pushRequested.set(false);
        }
    }

    @Override
    public void onPushFailed(int result, int mode) {
        if (mode == 2) {
            manager.unregisterObserver("KEY_AD_PUSH", this);
            Logger.info("Request push failed on net change.");
            manager.pushRequested.set(false);
        }
    }
}
