/*
 * Wraps an Android Dialog so that it is opened and closed through its ActivityContext, which is
 * handed the dialog together with its hash code. Back is acted on only when the key is released.
 * onKeyDown claims the Back key and starts tracking it, and onKeyUp sends a completed press to
 * handleBack. handleBack either forwards the press to the content view's back callback or cancels
 * and closes the dialog. The cancel listener is stored here as well as passed to Dialog, because
 * handleBack calls it itself.
 */
package unnamed;

import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;

import anzhi.pad.R;

public class BaseDialog extends Dialog {
	
	 private ActivityContext activity;
	  private OnCancelListener cancelListener;
	  /**
	   * Assigned directly by DialogBuilder; while it is null, handleBack returns false and a
	   * released Back key is not consumed.
	   */
	  protected DialogView contentView;
	  private int requestId;
	  /**
	   * Stands in for key tracking below API 5: it is set when Back goes down and cleared and
	   * acted on when Back comes up.
	   */
	  private boolean backPressed = false;

	protected BaseDialog(ActivityContext activity) {
		super(activity);
	      init(activity);
	}

	protected BaseDialog(ActivityContext activity, int theme) {
		super(activity, theme);
	     init(activity);
	}
	
	  public ActivityContext getActivity()
	  {
	    return this.activity;
	  }

	  public DialogView getContentView()
	  {
	    return this.contentView;
	  }

	  public int getRequestId()
	  {
	    return this.requestId;
	  }

	  public void setRequestId(int requestId)
	  {
	    this.requestId = requestId;
	  }
	private void init(ActivityContext activity) {
		this.activity = activity;
		// Must come before any content is set, because Android rejects requestWindowFeature once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(this.activity.loadDrawable(R.drawable.bg_pop));
		setCanceledOnTouchOutside(true);
	}
	public void dismissDialog() {
		// Does nothing if there is no activity or the activity is finishing; showDialog applies
		// the same guard.
		if ((this.activity == null) || (this.activity.isFinishing())) {
			return;
		}
		this.activity.closeDialog(this);
	}
	
	public void showDialog() {
		if ((this.activity == null) || (this.activity.isFinishing())) {
			return;
		}
		this.activity.openDialog(hashCode(), this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed here and never passed to super, so
		// Dialog's own back handling does not run and the action waits for onKeyUp.
		if (keyCode == 4) {
			// key tracking only exists from API 5 on, so it is called reflectively
			if (Build.VERSION.SDK_INT >= 5)
				ReflectUtil.invoke(Void.TYPE, KeyEvent.class, "startTracking", new Class[0], event, new Object[0]);
			else {
				this.backPressed = true;
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == 4) {
			if (Build.VERSION.SDK_INT >= 5) {
				// handleBack runs only if the matching down event started tracking and the press
				// was not cancelled. For example, a Back release whose press began elsewhere has
				// isTracking false and returns false.
				boolean tracking = ((Boolean) ReflectUtil.invoke(Boolean.TYPE, KeyEvent.class, "isTracking",new Class[0], event, new Object[0])).booleanValue();
				if (!((Boolean) ReflectUtil.invoke(Boolean.TYPE, KeyEvent.class, "isCanceled", new Class[0], event, new Object[0])).booleanValue()) {
					if (tracking) {
						return handleBack();
					}
				}
			} else if (this.backPressed) {
				this.backPressed = false;
				return handleBack();
			}
			handled = false;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * If the content view shows its back arrow and has a callback, Back steps back inside the
	 * dialog instead of closing it. Otherwise the cancel listener runs first and dismissDialog
	 * then closes through the activity. Returns false only when no content view is set.
	 */
	private boolean handleBack() {
		boolean handled;
		if (this.contentView == null) {
			handled = false;
		} else {
			if ((this.contentView.isBackArrowVisible()) && (this.contentView.getBackCallback() != null)) {
				this.contentView.getBackCallback().onBack();
			} else {
				if (this.cancelListener != null) {
					this.cancelListener.onCancel(this);
				}
				dismissDialog();
			}
			handled = true;
		}
		return handled;
	}
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		this.cancelListener = listener;
		super.setOnCancelListener(listener);
	}


}
