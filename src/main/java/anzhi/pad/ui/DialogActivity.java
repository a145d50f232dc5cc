/*
 * Base for activities drawn as a dialog: it builds a DialogView with OK and cancel buttons and a
 * close handler, sizes the window to a fixed width with wrapped height, and keeps a count across
 * all instances. Subclasses change texts and listeners through getDialogView after calling
 * onCreate.
 */
package anzhi.pad.ui;

import android.os.Bundle;
import android.os.Message;

import anzhi.pad.R;

import unnamed.ActivityContext;
import unnamed.DialogCancelListener2;
import unnamed.DialogCloseListener;
import unnamed.DialogDismissListener;
import unnamed.DialogView;

public class DialogActivity extends ActivityContext {
	/**
	 * Raised in onCreate and lowered in finish, shared by every instance.
	 */
	public static int dialogCount;
	private DialogView dialogView;

	public DialogView getDialogView() {
		return this.dialogView;
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dialogView = new DialogView(this);
		dialogCount++;
		this.dialogView.setPositiveTextRes(R.string.ok);
		this.dialogView.setPositiveListener(new DialogCloseListener(this));
		this.dialogView.setSecondaryTextRes(R.string.cancel);
		this.dialogView.setSecondaryListener(new DialogCancelListener2(this));
		this.dialogView.setCloseListener(new DialogDismissListener(this));
		setContentView(dialogView);
		// -2 is WRAP_CONTENT, so the height follows the content.
		getWindow().setLayout(getDimen(R.dimen.setting_dlg_content_width), -2);
		getWindow().setBackgroundDrawable(getDrawableRes(R.drawable.bg_pop));
	}

	@Override
	public void finish() {
		super.finish();
		dialogCount--;
	}
}
