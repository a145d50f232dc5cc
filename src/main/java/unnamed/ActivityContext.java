package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. Keeps the list of open activities and the one in front, posts work to the
 * UI thread, shows dialogs by id and toasts, and resolves resources for the views it hosts. The
 * views call the resource helpers under several names; each name resolves the same way.
 */
public abstract class ActivityContext extends Activity implements DialogInterface.OnDismissListener {

	/**
	 * Open activities in creation order; current is the one last resumed, null while none is in
	 * front.
	 */
	private static final List<ActivityContext> openActivities = new ArrayList<ActivityContext>();
	private static ActivityContext current;
	private static Context appContext;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ActivityContext.this.handleMessage(msg);
		}
	};
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	private int uiThreadId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiThreadId = Process.myTid();
		appContext = getApplicationContext();
		openActivities.add(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	/**
	 * Public, so a queued intent (IntentForwarder) can be delivered.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (current == this) {
			current = null;
		}
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < dialogs.size(); i++) {
			dialogs.valueAt(i).dismiss();
		}
		dialogs.clear();
		handler.removeCallbacksAndMessages(null);
		openActivities.remove(this);
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	/**
	 * Back goes to onBackKeyPressed first; only when that leaves it unhandled does the activity
	 * close.
	 */
	@Override
	public void onBackPressed() {
		if (!onBackKeyPressed()) {
			super.onBackPressed();
		}
	}

	protected boolean onBackKeyPressed() {
		return false;
	}

	/**
	 * Receives the messages sent to this activity's UI-thread handler.
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * Receives the launch intent after onCreate and every later onNewIntent.
	 */
	public void handleIntent(Intent intent) {
	}

	public static ActivityContext getCurrentActivity() {
		return current;
	}

	public static ActivityContext getCurrent() {
		return getCurrentActivity();
	}

	public static void setCurrentActivity(ActivityContext activity) {
		current = activity;
	}

	public static int getOpenCount() {
		return openActivities.size();
	}

	/**
	 * Starts the intent from the activity in front, or else from context (the intent then needs
	 * FLAG_ACTIVITY_NEW_TASK).
	 */
	public static void launch(Context context, Intent intent) {
		ActivityContext activity = current;
		if (activity != null && !activity.isFinishing()) {
			activity.startActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * After the cache is cleared the open screens redraw, so dropped images are loaded again.
	 */
	public static void onCacheCleared() {
		for (ActivityContext activity : new ArrayList<ActivityContext>(openActivities)) {
			activity.getWindow().getDecorView().invalidate();
		}
	}

	/**
	 * Callable from any thread; the toast is shown on the UI thread.
	 */
	public static void showToast(final CharSequence text, final int duration) {
		if (appContext == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, duration).show();
			}
		});
	}

	public static void showToast(int resId, int duration) {
		if (appContext != null) {
			showToast(appContext.getText(resId), duration);
		}
	}

	public void showToastOnActivity(int resId, int duration) {
		showToast(resId, duration);
	}

	public void showToastText(String text, int duration) {
		showToast(text, duration);
	}

	/**
	 * Finishes every open activity.
	 */
	public static void finishAll() {
		for (ActivityContext activity : new ArrayList<ActivityContext>(openActivities)) {
			activity.finish();
		}
	}

	/**
	 * 1 in landscape, 0 otherwise.
	 */
	public int getOrientationMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	public void launchApp(String packageName) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			startActivity(intent);
		}
	}

	// Dialogs shown by id: a later dialog under the same id replaces the earlier one.

	public void showDialog(int id, Dialog dialog) {
		if (dialog == null || isFinishing()) {
			return;
		}
		hideDialog(id);
		if (dialog instanceof BaseDialog) {
			((BaseDialog) dialog).setRequestId(id);
		}
		dialogs.put(id, dialog);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * A confirm dialog: the title from titleRes unless 0, else title; the message from messageRes
	 * unless null, else message.
	 */
	public void showDialog(int titleRes, CharSequence title, CharSequence message, Integer messageRes,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
			DialogInterface.OnClickListener neutral) {
		showDialog(titleRes != 0 ? getText(titleRes) : title, messageRes, message, positive, negative,
				neutral);
	}

	public void showDialog(CharSequence title, Integer messageRes, CharSequence message,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
			DialogInterface.OnClickListener neutral) {
		BaseDialog dialog = new DialogBuilder(this).setTitle(title)
				.setMessage(messageRes != null ? getText(messageRes.intValue()) : message)
				.setPositiveListener(positive).setNegativeListener(negative)
				.setNeutralListener(neutral).getDialog();
		showDialog(dialog.hashCode(), dialog);
	}

	/**
	 * Callable from any thread: shows the message (with the title unless 0) on the UI thread.
	 */
	public void showDialog(final int messageRes, final int titleRes) {
		runIfAlive(new Runnable() {
			@Override
			public void run() {
				showDialog(titleRes, null, null, Integer.valueOf(messageRes), null, null, null);
			}
		});
	}

	public void openDialog(int id, Dialog dialog) {
		showDialog(id, dialog);
	}

	public void showManagedDialog(int id, Dialog dialog) {
		showDialog(id, dialog);
	}

	public void showLoadingDialog(int id, Dialog dialog) {
		showDialog(id, dialog);
	}

	public void hideDialog(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog != null) {
			dialogs.remove(id);
			dialog.dismiss();
		}
	}

	public void dismissLoadingDialog(int id) {
		hideDialog(id);
	}

	public void closeDialog(Dialog dialog) {
		int i = dialogs.indexOfValue(dialog);
		if (i >= 0) {
			dialogs.removeAt(i);
		}
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		int i = dialogs.indexOfValue((Dialog) dialog);
		if (i >= 0) {
			dialogs.removeAt(i);
		}
	}

	/**
	 * Network changes reach handleMessage: what is the code, arg1 is 1 when connected.
	 */
	public void notifyConnected(int code) {
		handler.obtainMessage(code, 1, 0).sendToTarget();
	}

	public void notifyDisconnected(int code) {
		handler.obtainMessage(code, 0, 0).sendToTarget();
	}

	// The UI thread.

	public int getUiThreadId() {
		return uiThreadId;
	}

	public int getThreadId() {
		return getUiThreadId();
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postOnUi(Runnable r) {
		post(r);
	}

	public void postToUi(Runnable r) {
		post(r);
	}

	public void runOnUi(Runnable r) {
		post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public void postToUiDelayed(Runnable r, long delayMillis) {
		postDelayed(r, delayMillis);
	}

	/**
	 * Runs r on the UI thread unless the activity is closing.
	 */
	public void runIfAlive(Runnable r) {
		if (!isFinishing()) {
			runOnUiThread(r);
		}
	}

	/**
	 * Refreshes the adapter's views on the UI thread.
	 */
	public void notifyAdapter(final BaseAdapter adapter) {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void notifyAdapterChanged(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void notifyDataChanged(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void registerAdapter(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void registerListener(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void unregisterListener(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void register(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	public void bindAdapter(BaseAdapter adapter) {
		notifyAdapter(adapter);
	}

	// Contexts.

	public Context getContext() {
		return this;
	}

	public Context getUiContext() {
		return this;
	}

	public Context getViewContext() {
		return this;
	}

	public Context getActivityContext() {
		return this;
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	// Resources.

	@SuppressWarnings("unchecked")
	public <T extends View> T inflateView(int layoutId) {
		return (T) getLayoutInflater().inflate(layoutId, null);
	}

	public <T extends View> T inflate(int layoutId) {
		return inflateView(layoutId);
	}

	public <T extends View> T inflateLayout(int layoutId) {
		return inflateView(layoutId);
	}

	public String formatString(int resId, Object... args) {
		return getString(resId, args);
	}

	public String getFormattedString(int resId, Object... args) {
		return formatString(resId, args);
	}

	public String getStringRes(int resId) {
		return getString(resId);
	}

	public String getResString(int resId) {
		return getString(resId);
	}

	public String loadString(int resId) {
		return getString(resId);
	}

	public String resolveString(int resId) {
		return getString(resId);
	}

	public CharSequence loadText(int resId) {
		return getText(resId);
	}

	public CharSequence getResText(int resId) {
		return getText(resId);
	}

	public CharSequence getStringById(int resId) {
		return getText(resId);
	}

	public int getColorValue(int resId) {
		return getResources().getColor(resId);
	}

	public int color(int resId) {
		return getColorValue(resId);
	}

	public int getColorById(int resId) {
		return getColorValue(resId);
	}

	public int getColorInt(int resId) {
		return getColorValue(resId);
	}

	public int getResColor(int resId) {
		return getColorValue(resId);
	}

	public int loadColor(int resId) {
		return getColorValue(resId);
	}

	public int resolveColor(int resId) {
		return getColorValue(resId);
	}

	public ColorStateList loadColorStateList(int resId) {
		return getResources().getColorStateList(resId);
	}

	public ColorStateList getColorList(int resId) {
		return loadColorStateList(resId);
	}

	public ColorStateList resolveColorList(int resId) {
		return loadColorStateList(resId);
	}

	public ColorStateList resolveColorStateList(int resId) {
		return loadColorStateList(resId);
	}

	public Drawable loadDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	public Drawable getDrawableById(int resId) {
		return loadDrawable(resId);
	}

	public Drawable getDrawableRes(int resId) {
		return loadDrawable(resId);
	}

	public Drawable getResDrawable(int resId) {
		return loadDrawable(resId);
	}

	public Drawable resolveDrawable(int resId) {
		return loadDrawable(resId);
	}

	public float dimension(int resId) {
		return getResources().getDimension(resId);
	}

	/**
	 * Pixel size (rounded); the offset variants below truncate.
	 */
	public int getDimensionPixelSize(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	public int getDimen(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimenPixels(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimenSize(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimensionPixel(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimensionPixels(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimensionPx(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimensionSize(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getPixelSize(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int loadDimensionPixelSize(int resId) {
		return getDimensionPixelSize(resId);
	}

	public int getDimensionPixelOffset(int resId) {
		return getResources().getDimensionPixelOffset(resId);
	}

	public int getDimensionOffset(int resId) {
		return getDimensionPixelOffset(resId);
	}

	public int loadDimensionPixelOffset(int resId) {
		return getDimensionPixelOffset(resId);
	}

	public int dipToPx(float dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics()));
	}

	public int dpToPx(float dip) {
		return dipToPx(dip);
	}

	public int dp(float dip) {
		return dipToPx(dip);
	}
}
