/*
 * Builds the settings dialog and handles every click on its controls. Each toggle flips its
 * SettingsStore flag and swaps the button between on and off backgrounds. The two task buttons
 * step the maximum number of concurrent downloads within 1 to 5. The clear-cache entry asks for
 * confirmation first. Clearing then runs as ClearCacheTask on SerialTaskExecutor, deletes files
 * under the internal cache and the external base directory, and reports back through
 * SettingsHandler, which dismisses progressDialog.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.app.DaemonService;
import anzhi.pad.ui.ActionBarActivity;

import java.io.File;

public class SettingsDialogController implements android.view.View.OnClickListener {
    /**
     * 设置中心，显示各种设置项
     */

    private View settingsView;

    private ImageView lowFlowIcon;
    private ImageView wifiOnlyIcon;
    private ImageView autoInstallIcon;
    private ImageView autoDeleteIcon;
    private ImageView taskAddIcon;
    private ImageView taskDecrIcon;
    private ImageView updateIcon;
    private TextView clearCacheText;
    private TextView taskNumText;

    /**
     * Store that supplies the initial state of every control and is written on each toggle or
     * count change.
     */
    private SettingsStore settings;
    //清理缓存线程中需要该progressDialog来关闭
    ProgressDialog progressDialog;
    /**
     * A Handler built without a looper binds to the constructing thread's looper, so
     * ClearCacheTask's result messages are handled on that thread.
     */
    Handler handler = new SettingsHandler(this);
    ActionBarActivity activity;

    private BaseDialog settingsDialog;

    public SettingsDialogController(ActionBarActivity activity) {
        this.activity = activity;
        this.settings = SettingsStore.getInstance(this.activity);
        buildSettingsDialog();
        bindViews();
    }


    /**
     * Creates a titled dialog with no button bar and settingsView as content, then fixes its width
     * to the setting_dlg_content_width dimension with wrap-content height.
     */
    public BaseDialog buildSettingsDialog() {
        this.settingsDialog = new DialogBuilder(activity)
                .setTitleRes(R.string.dlg_title_settings)
                .setCustomView(settingsView)
                .setButtonBarVisible(false)
                .getDialog();
        this.settingsDialog.getWindow().setLayout(
                activity.getDimensionPixelOffset(R.dimen.setting_dlg_content_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
        return settingsDialog;
    }

    /**
     * Inflates the settings layout and looks up each control. Toggles get on or off backgrounds
     * from the store, the count text shows the stored maximum, and updateTaskButtons enables the
     * plus and minus buttons for that value.
     */
    private void bindViews() {
        settingsView = activity.inflate(R.layout.settings);

        lowFlowIcon = (ImageView) settingsView.findViewById(R.id.img_setting_low_flow_mode);
        wifiOnlyIcon = (ImageView) settingsView.findViewById(R.id.img_setting_download_only_wifi);
        autoInstallIcon = (ImageView) settingsView.findViewById(R.id.img_setting_auto_install);
        autoDeleteIcon = (ImageView) settingsView.findViewById(R.id.img_setting_auto_delete);
        taskAddIcon = (ImageView) settingsView.findViewById(R.id.img_setting_download_task_add);
        taskNumText = (TextView) settingsView.findViewById(R.id.txt_setting_download_task_num);
        taskDecrIcon = (ImageView) settingsView.findViewById(R.id.img_setting_download_task_decr);
        updateIcon = (ImageView) settingsView.findViewById(R.id.img_setting_update);
        clearCacheText = (TextView) settingsView.findViewById(R.id.txt_setting_clear_cache);

        bindToggle(lowFlowIcon, settings.isLowFlowMode());
        bindToggle(wifiOnlyIcon, settings.isKdww());
        bindToggle(autoInstallIcon, settings.isAutoInstall());
        bindToggle(autoDeleteIcon, settings.isAutoDelApk());

        bindClick(taskAddIcon);
        taskNumText.setText(String.valueOf(settings.getDownloadTaskMaxCount()));
        bindClick(taskDecrIcon);
        updateTaskButtons(settings.getDownloadTaskMaxCount());

        bindToggle(updateIcon, settings.isKsus());
        bindClick(clearCacheText);
    }

    private void bindClick(View target) {
        target.setOnClickListener(this);
    }

    /**
     * Registers this controller as the click listener and sets the starting background from state.
     */
    private void bindToggle(View target, boolean state) {
        target.setOnClickListener(this);
        setToggleBackground(target, state);
    }

    private void setToggleBackground(View target, boolean state) {
        target.setBackgroundResource(state ? R.drawable.btn_on : R.drawable.btn_off);
    }

    /**
     * Dispatches on view id. Each toggle case picks the new background from the value read before
     * toggling, so the button always shows the opposite of that earlier value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_setting_low_flow_mode:
                if (settings.isLowFlowMode()) {
                    lowFlowIcon.setBackgroundResource(R.drawable.btn_off);
                    settings.toggleLowFlowMode();

                } else {
                    lowFlowIcon.setBackgroundResource(R.drawable.btn_on);
                    settings.toggleLowFlowMode();
                }

                // Only the low-flow toggle calls back into the activity after changing.
                if (activity != null) {
                    activity.onResume();
                }
                break;
            case R.id.img_setting_download_only_wifi:
                if (settings.isKdww()) {
                    wifiOnlyIcon.setBackgroundResource(R.drawable.btn_off);
                    settings.toggleKdww();

                } else {
                    wifiOnlyIcon.setBackgroundResource(R.drawable.btn_on);
                    settings.toggleKdww();
                }
                break;
            case R.id.img_setting_auto_install:
                if (settings.isAutoInstall()) {
                    autoInstallIcon.setBackgroundResource(R.drawable.btn_off);
                    settings.toggleAutoInstall();
                } else {
                    autoInstallIcon.setBackgroundResource(R.drawable.btn_on);
                    settings.toggleAutoInstall();
                }
                break;
            case R.id.img_setting_auto_delete:
                if (settings.isAutoDelApk()) {
                    settings.toggleAutoDelApk();
                    autoDeleteIcon.setBackgroundResource(R.drawable.btn_off);
                } else {
                    settings.toggleAutoDelApk();
                    autoDeleteIcon.setBackgroundResource(R.drawable.btn_on);
                }
                break;
            case R.id.img_setting_download_task_decr:
                // Refused with a toast when the active downloads would not fit under the lowered
                // limit: with maxCount 3 and 3 active, 3 > 2 blocks it, while with 2 active the
                // limit drops to 2.
                int maxCount = settings.getDownloadTaskMaxCount();
                if (DownloadManager.getInstance(activity).getActiveCount() > maxCount -1) {
                    activity.showToast(R.string.download_task_size_msg, Toast.LENGTH_SHORT);
                    return;
                }

                // At 1 nothing changes; reaching 1 shows the set_task_decr toast.
                if (maxCount != 1) {
                    taskNumText.setText(String.valueOf(--maxCount));
                    settings.setDownloadTaskMaxCount(maxCount);

                    if (maxCount == 1) {
                        activity.showToast(R.string.set_task_decr, Toast.LENGTH_SHORT);
                    }
                }

                updateTaskButtons(maxCount);
                break;
            case R.id.img_setting_download_task_add:
                int maxCount2 = settings.getDownloadTaskMaxCount();
                // Upper bound is 5: at 4 a tap saves 5 and shows the set_task_add toast, and a
                // further tap at 5 only refreshes the buttons.
                if (maxCount2 != 5) {
                    taskNumText.setText(String.valueOf(++maxCount2));
                    settings.setDownloadTaskMaxCount(maxCount2);

                    if (maxCount2 == 5) {
                        activity.showToast(R.string.set_task_add, Toast.LENGTH_SHORT);
                    }
                }

                updateTaskButtons(maxCount2);
                break;
            case R.id.txt_setting_clear_cache:
                // Only the positive answer runs ClearCacheConfirmListener, which shows the
                // progress dialog and starts the clearing.
                new DialogBuilder(activity)
                        .setTitle(activity.getStringRes(R.string.set_clear_dlg_title))
                        .setMessage(activity.getStringRes(R.string.set_clear_dlg_msg))
                        .setPositiveListener(new ClearCacheConfirmListener(this)).getDialog().show();
                break;

            case R.id.img_setting_update:
                // Turning the Ksus flag off also cancels the app-update notification; turning it
                // on only flips the flag and the background.
                if (settings.isKsus()) {
                    settings.toggleKsus();
                    DownloadNotifier.getInstance(activity).cancelAppUpdate();
                    updateIcon.setBackgroundResource(R.drawable.btn_off);
                } else {
                    settings.toggleKsus();
                    updateIcon.setBackgroundResource(R.drawable.btn_on);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Disables the button that would leave the range 1 to 5: at 1 decrease is off, at 5 increase
     * is off, and at 3 both are on.
     */
    private void updateTaskButtons(int maxCount) {
        if (maxCount == 1) {
            taskDecrIcon.setEnabled(false);
            taskAddIcon.setEnabled(true);
        } else if (maxCount == 5) {
            taskDecrIcon.setEnabled(true);
            taskAddIcon.setEnabled(false);
        } else {
            taskDecrIcon.setEnabled(true);
            taskAddIcon.setEnabled(true);
        }
    }

    /**
     * Resets DownloadNotifier on the calling thread, then hands the file deletion to
     * ClearCacheTask, whose result returns through handler.
     */
    final void clearCacheAsync() {
        DownloadNotifier.getInstance(activity).resetAll();
        SerialTaskExecutor.execute(new ClearCacheTask(this));
    }

    /**
     * After deleting, it clears DrawableCache and stops DaemonService, whatever the deletion
     * result.
     */
    public boolean clearCache() {
        boolean result = deleteRecursive(activity.getCacheDir(), false);
        // the external cache result does not affect the returned value
        clearExternalCache();

        DrawableCache.clearAll();

        Intent localIntent = new Intent(activity,
                DaemonService.class);
        activity.stopService(localIntent);

        return result;
    }

    /**
     * Walks dir depth-first and deletes files that pass CacheFileFilter; directory entries
     * themselves are not deleted. A null dir returns true.
     */
    private boolean deleteRecursive(File dir, boolean excludeApk) {
        boolean result = true;

        if (dir != null) {
            if (dir.isDirectory()) {
                // The filter's apk exclusion is on only while listing the download directory,
                // matched by adding a trailing slash: a dir path a/b matches a download dir path
                // of a/b/.
                boolean excludeDownloads = (dir.getPath() + "/")
                        .equals(StoragePaths.getDownloadDirPath());
                File[] items = dir.listFiles(new CacheFileFilter(this, excludeDownloads));

                // listFiles can yield null when the directory cannot be read, and then nothing
                // under it is visited.
                if (items != null) {
                    for (File item : items) {
                        result &= deleteRecursive(item, excludeApk);
                    }
                }

                result = dir.getPath().equals(activity.getCacheDir().getPath());
            } else {
                // A file that no longer exists counts as removed.
                result = (!dir.exists() || dir.delete());
            }
        }

        return result;
    }

    /**
     * Touches external storage only when it is mounted and the base directory exists; otherwise it
     * returns true.
     */
    private boolean clearExternalCache() {
        boolean result = true;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(StoragePaths.getBaseDirPath());
            if (dir.exists()) {
                result = deleteRecursive(dir, true);
            }
        }

        return result;
    }
}
