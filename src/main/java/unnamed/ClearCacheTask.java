/*
 * Runs the cache clear off the UI path and reports the result to the controller's handler as
 * message 0 on success or 1 on failure.
 */
package unnamed;

import android.os.Message;

class ClearCacheTask implements Runnable {
    final SettingsDialogController owner;

    ClearCacheTask(SettingsDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Message msg = owner.clearCache() ? owner.handler
                .obtainMessage(0) : owner.handler
                .obtainMessage(1);
        owner.handler.sendMessage(msg);
    }
}
