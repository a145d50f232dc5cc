/*
 * Receives ClearCacheTask's result on the controller's handler thread. Code 0 dismisses the
 * progress dialog, shows the success toast and calls ActivityContext.onCacheCleared. Code 1
 * dismisses the dialog and shows the failure toast, and any other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import anzhi.pad.R;

class SettingsHandler extends Handler {
    final SettingsDialogController owner;

    SettingsHandler(SettingsDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 清理成功
            case 0:
                // The null check covers a result arriving when no progress dialog was stored.
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                owner.activity.showToast(owner.activity.getStringRes(R.string.set_clear_succeed),
                        Toast.LENGTH_SHORT);
                ActivityContext.onCacheCleared();
                break;
            // 清理失败
            case 1:
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                owner.activity.showToast(owner.activity.getStringRes(R.string.set_clear_failure),
                        Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
