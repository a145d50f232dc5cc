/*
 * Shows the market's own update offer as a dialog activity. onCreate uses the latest update info
 * cached in InstalledAppCache when it is present. Otherwise it shows a progress dialog and hands
 * success and failure callbacks to TaskExecutor, with showUpdate as the static way back into
 * bindUpdate. bindUpdate fills the version, description and size into the content layout and wires
 * the confirm and cancel buttons, and a touch outside the dialog closes it. Navigation path entry
 * 0xD00000 is added on create and removed on destroy.
 */
package anzhi.pad.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import anzhi.pad.R;

import unnamed.ExtendedItem;
import unnamed.InstalledAppCache;
import unnamed.NavigationPath;
import unnamed.ProgressDialog;
import unnamed.SizeFormatter;
import unnamed.TaskExecutor;
import unnamed.UpdateCancelListener;
import unnamed.UpdateConfirmListener;
import unnamed.UpdateFailCallback;
import unnamed.UpdateSuccessCallback;

public class MarketUpdateDialog extends DialogActivity {

    private TextView dateView;
    private TextView descView;
    private TextView sizeView;
    private View contentView;

    /**
     * Static entry to the private bindUpdate for code outside the class.
     */
    public static void showUpdate(MarketUpdateDialog activity, ExtendedItem item) {
        activity.bindUpdate(item);
    }

    /**
     * Messages sent to this dialog are ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationPath.append2(0xD00000);
        InstalledAppCache cache = InstalledAppCache.getInstance(getApplicationContext());
        ExtendedItem info = cache.getLatestInfo();
        // A null result means nothing is cached yet; in that case the progress dialog is handed to
        // the failure callback.
        if (info != null) {
            bindUpdate(info);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.show();
            TaskExecutor.postWithCallback(new UpdateSuccessCallback(this, cache), new UpdateFailCallback(this, cache, progressDialog));
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!(getDialogView() == null || event == null)) {
            float x = event.getX();
            float y = event.getY();
            // Finishes when the touch lies outside the dialog view's width and height. With a
            // 400-wide view, x = -5 or x = 410 closes the dialog and x = 200 does not. The event
            // still goes to super either way.
            if (x < 0.0f || x > ((float) getDialogView().getWidth()) || y < 0.0f || y > ((float) getDialogView().getHeight())) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }

    public void onDestroy() {
        super.onDestroy();
        // Undoes the navigation entry added in onCreate, then trims the path back to the last
        // container.
        NavigationPath.removeBackward(0xD00000, true);
        NavigationPath.removeToLastContainer();
    }

    private void bindUpdate(ExtendedItem item) {
        NavigationPath.alter(0xD00000);
        // Hidden items get a struck-through size built from the size, count and delta colour; all
        // other items get a plain formatted size.
        CharSequence updateSize = item.isHidden() ? SizeFormatter.buildStrikethroughSize(getActivityContext(), item.getSize(), item.getCount(), getColorValue(R.color.item_delta_text), false)
                : SizeFormatter.formatSize(item.getSize());
        getDialogView().setTitle(loadString(R.string.dlg_update_title));
        contentView = inflateView(R.layout.market_update_content);
        dateView = (TextView) contentView.findViewById(R.id.update_date);
        dateView.setText(formatString(R.string.market_update_version, new Object[]{item.getVersionName()}));
        descView = (TextView) contentView.findViewById(R.id.update_des);
        descView.setText(item.getDescription());
        sizeView = (TextView) contentView.findViewById(R.id.update_size);
        sizeView.setText(updateSize);
        getDialogView().setContentView(contentView);
        getDialogView().setPositiveTextRes(R.string.dlg_update_ok);
        getDialogView().setPositiveListener(new UpdateConfirmListener(this, item));
        getDialogView().setCancelable(false);
        getDialogView().setAutoDismiss(true);
        getDialogView().setNegativeTextRes(R.string.dlg_update_cancel);
        getDialogView().setNegativeListener(new UpdateCancelListener(this));
    }
}
