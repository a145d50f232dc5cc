/*
 * Runnable that shows a managed dialog warning that the app is incompatible. Its positive button
 * continues to the signature check and start, and its negative button clears pendingStart. Both
 * listeners read their arguments from this runnable's fields.
 */
package unnamed;

import anzhi.pad.R;

class IncompatibleDialogRunnable implements Runnable {

    final DownloadManager owner;
    final ActivityContext item;
    final AppInfo info;
    final Runnable callback;

    IncompatibleDialogRunnable(DownloadManager downloadManager,
                               ActivityContext activity,
                               AppInfo info_,
                                Runnable running) {
        this.owner = downloadManager;
        this.item = activity;
        this.info = info_;
        this.callback = running;
    }

    @Override
    public void run() {
        DialogBuilder builder = new DialogBuilder(item).setMessage(
                item.getResString(R.string.dlg_msg_app_incompatible))
                .setPositiveRes(R.string.dlg_btn_still_download).setPositiveListener(
                new IncompatibleConfirmListener(this));

        builder.setNegativeListener(new IncompatibleCancelListener(this));

        BaseDialog dialog = builder.getDialog();
        item.showManagedDialog(6, dialog);
    }
}
