/*
 * Assembles a BaseDialog whose content is a DialogView with three buttons: the constructor applies
 * defaults, and chained setters change texts, visibility and listeners. The view's buttons are
 * wired once to the package's click listener classes, which read the builder's listener fields
 * when clicked, so a listener set later still takes effect. The names do not line up across
 * layers: the builder's "neutral" methods drive the view's negative slot, and its "negative"
 * methods drive the view's secondary slot.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import anzhi.pad.R;

public class DialogBuilder {
	private ActivityContext activity;
	/**
	 * Read only by PositiveClickListener; the neutral and negative buttons always dismiss.
	 */
	boolean autoDismiss = true;
	/**
	 * The dialog and listener fields are package-private so the click listener classes can reach
	 * them.
	 */
	BaseDialog dialog;
	DialogInterface.OnClickListener negativeListener;
	DialogInterface.OnClickListener neutralListener;
	DialogInterface.OnClickListener positiveListener;
	  
	public DialogBuilder(ActivityContext activity) {
		this.activity = activity;
		this.dialog = new BaseDialog(activity);
		this.dialog.setCancelable(true);// 设置是否可以点返回键关闭dialog
		this.dialog.contentView = new DialogView(activity);
		this.dialog.contentView.setPositiveTextRes(R.string.ok);
	    this.dialog.contentView.setPositiveListener(new PositiveClickListener(this));
	    this.dialog.contentView.setNegativeTextRes(R.string.ignore);
	    // The view's negative slot serves as the builder's neutral button; it is hidden by default
	    // and reports -3, BUTTON_NEUTRAL.
	    this.dialog.contentView.setNegativeListener(new NeutralClickListener(this));
	    this.dialog.contentView.setNegativeVisible(false);
	    this.dialog.contentView.setSecondaryTextRes(R.string.cancel);
	    // The view's secondary slot serves as the builder's negative button and reports -2,
	    // BUTTON_NEGATIVE.
	    this.dialog.contentView.setSecondaryListener(new NegativeClickListener(this));
	    // The close control only dismisses the dialog and calls none of the builder's listeners.
	    this.dialog.contentView.setCloseListener(new DismissClickListener2(this));
	    this.dialog.setContentView(this.dialog.contentView);
	    // Width comes from a dimension resource, and -2 is WRAP_CONTENT, so the height follows the
	    // content.
	    this.dialog.getWindow().setLayout(this.activity.loadDimensionPixelOffset(R.dimen.dlg_content_width), -2);
	  }

	public DialogBuilder setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	public DialogBuilder setTitleRes(int resId) {
	    this.dialog.contentView.setTitleRes(resId);
	    return this;
	}

	public DialogBuilder setTitle(CharSequence text) {
	    // A null text is ignored and the earlier title stays; the other CharSequence setters
	    // follow the same rule.
	    if (text != null)
	      this.dialog.contentView.setTitle(text);
	    return this;
	}
	
	public DialogBuilder setButtonBarVisible(boolean visible) {
	    this.dialog.contentView.setButtonBarVisible(visible);
	    return this;
	}

	public DialogBuilder setPositiveRes(int resId) {
	    this.dialog.contentView.setPositiveTextRes(resId);
	    return this;
	}

	public DialogBuilder setPositiveText(CharSequence text) {
	    if (text != null)
	      this.dialog.contentView.setPositiveText(text);
	    return this;
	}

	public DialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
	    this.positiveListener = listener;
	    return this;
	}

	public DialogBuilder setNeutralVisible(boolean visible) {
	    // Controls the view's negative slot, which this builder exposes as the neutral button.
	    this.dialog.contentView.setNegativeVisible(visible);
	    return this;
	}

	public DialogBuilder setNeutralRes(int resId) {
	    this.dialog.contentView.setNegativeTextRes(resId);
	    return this;
	}

	public DialogBuilder setNeutralListener(DialogInterface.OnClickListener listener) {
	    this.neutralListener = listener;
	    return this;
	}

	/**
	 * Shows or hides the DialogView secondary slot, which is wired to negativeListener.
	 */
	public DialogBuilder setNegativeVisible(boolean visible) {
	    this.dialog.contentView.setSecondaryVisible(visible);
	    return this;
	}

	public DialogBuilder setNegativeRes(int resId) {
	    this.dialog.contentView.setSecondaryTextRes(resId);
	    return this;
	}

	/**
	 * Like setNeutralRes, this writes to the view's negative slot.
	 */
	public DialogBuilder setNeutralText(CharSequence text) {
	    if (text != null)
	      this.dialog.contentView.setNegativeText(text);
	    return this;
	}

	public DialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
	    this.negativeListener = listener;
	    return this;
	}

	public DialogBuilder setMessageRes(int resId) {
	    this.dialog.contentView.setMessageRes(resId);
	    return this;
	}

	public DialogBuilder setMessage(CharSequence text) {
	    if (text != null)
	      this.dialog.contentView.setMessage(text);
	    return this;
	}

	public DialogBuilder setCustomView(View view) {
	    this.dialog.contentView.setContentView(view);
	    return this;
	}

	public DialogBuilder setDismissListener(DialogInterface.OnDismissListener listener) {
	    // Set on the Dialog itself, so it fires whenever the Dialog dismisses, for example after
	    // any button's dismiss() call.
	    this.dialog.setOnDismissListener(listener);
	    return this;
	}

	public BaseDialog getDialog() {
	    return this.dialog;
	}

}
