/*
 * Drives one reusable dialog through four feedback screens: a new-message alert, a new-feedback
 * form, the feedback list and a single conversation's detail. Each show method swaps the dialog's
 * content, title, buttons and back handling, then records the screen in the static currentMode,
 * which onClick and onBack switch on to route presses. Each screen's views are built lazily and
 * kept in fields, and the list and detail pages load their data through StateLayout subclasses
 * that call back into this class. A submission shows loading dialog 14 and runs on
 * SerialTaskExecutor as SubmitFeedbackTask or SubmitReplyTask, which dismisses that dialog.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackController implements View.OnClickListener, BackCallback {

	ActionBarActivity activity;
	BaseDialog dialog;
	/**
	 * Static, so every controller instance shares it; FeedbackCancelListener, SubmitFeedbackTask
	 * and the close and dismiss paths in onClick reset it to null. onClick switches on it, so it
	 * has to hold a mode whenever a dialog button can be pressed.
	 */
	static FeedbackMode currentMode;
	EditText contactInput;
	private EditText contentInput;
	TextView typeText;
	EditText replyInput;
	ListView typeList;

	View newFeedbackView;

	private View alertView;
	/**
	 * Replaced by loadFeedbackItems with the cached items; FeedbackListPage shows its content only
	 * when this list is non-empty.
	 */
	List feedbackItems = new ArrayList();
	/**
	 * Cleared and refilled by FeedbackDetailPage.loadData; the same list object is also handed to
	 * FeedbackDetailAdapter.
	 */
	List replyItems = new ArrayList();
	private StateLayout feedbackListPage;
	private StateLayout detailPage;
	private ListView listView;
	FeedbackCache feedbackStore;
	private FeedbackListAdapter feedbackListAdapter;
	FeedbackDetailAdapter detailAdapter;
	/**
	 * Id of the conversation on the detail screen; showMode(FEEDBACK_DETAIL) reopens it, and both
	 * the detail request and the commit button read it.
	 */
	String currentDetailId;
	protected HistoryListView detailListView;
	/**
	 * The view that ShowKeyboardTask last showed the keyboard for; dismissDialog hides the
	 * keyboard through it.
	 */
	View pendingFocusView;

	public FeedbackController(ActionBarActivity act) {
		activity = act;
	}
	
	/**
	 * Builds the dialog once and reuses it. The positive and negative buttons and the title action
	 * (the mode's icon) get the framework ids button1/2/3 so that onClick can tell them apart by
	 * id; the bar's secondary button keeps the builder's dismiss. The dialog starts with the soft
	 * keyboard hidden and cannot be cancelled.
	 */
	public BaseDialog getDialog() {
		if (dialog == null) {
			dialog = new DialogBuilder(activity).getDialog();
			dialog.setOnCancelListener(new FeedbackCancelListener(this));
			dialog.getContentView().setTitleActionListener(this);
			dialog.getContentView().setNegativeListener(this);
			dialog.getContentView().setPositiveListener(this);
			dialog.getContentView().setCloseListener(this);
			dialog.getContentView().getPositiveButton().setId(android.R.id.button1);
			dialog.getContentView().getNegativeButton().setId(android.R.id.button2);
			dialog.getContentView().getTitleAction().setId(android.R.id.button3);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.setCancelable(false);
		}
		return dialog;
	}

	public static void setCurrentMode(FeedbackMode mode) {
		currentMode = mode;
	}

	public FeedbackMode getCurrentMode() {
		return currentMode;
	}

	/**
	 * Built once; a later call with a different total returns the same view with its text set to
	 * that total.
	 */
	private View createAlertView(int total) {

		if (alertView == null) {
			TextView tv = new TextView(activity);
			tv.setText(activity.formatString(R.string.feedback_new_massage_alert, new Object[]{total}));
			tv.setTextSize(0, activity.getDimensionPixelSize(R.dimen.feedback_new_message_alert_font_size));
			tv.setTextColor(activity.getColorValue(R.color.login_text_font));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.topMargin = activity.getDimensionPixelSize(R.dimen.feedback_new_message_alert_margin_top);
			params.bottomMargin = activity.getDimensionPixelSize(R.dimen.feedback_new_message_alert_margin_bottom);
			tv.setLayoutParams(params);
			alertView = tv;
		}
		((TextView) alertView).setText(activity.formatString(R.string.feedback_new_massage_alert, new Object[]{total}));

		return alertView;
	}

	private View createNewFeedbackView() {

		// The form is built once and kept until SubmitFeedbackTask clears newFeedbackView after a
		// successful submission, so the next showNewFeedback builds fresh, empty inputs.
		if (newFeedbackView == null) {

			View view = activity.inflateLayout(R.layout.new_feedback_layout) ;
			contactInput = (EditText)view.findViewById(R.id.new_feedback_contact);
			CursorUtils.setCursorDrawable(contactInput, R.drawable.text_cursor_holo);
			contentInput = (EditText)view.findViewById(R.id.new_feedback_content);
			CursorUtils.setCursorDrawable(contentInput, R.drawable.text_cursor_holo);
			typeText = (TextView)view.findViewById(R.id.new_feedback_type_text);
			typeText.setIncludeFontPadding(false);
			// A click on the type row reaches onClick, which toggles typeList in NEW_FEEDBACK
			// mode; TypeFocusListener also toggles it when the row gains focus.
			view.findViewById(R.id.new_feedback_type_layout).setOnClickListener(this);

			view.findViewById(R.id.new_feedback_type_layout).setOnFocusChangeListener(new TypeFocusListener(this));

			String[] types = activity.getResources().getStringArray(R.array.feedback_type);
			ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.feedback_spinner_list_item, R.id.txt_auto_complete_words, types);
			typeList = (ListView) view.findViewById(R.id.feedback_type_list);
			typeList.setAdapter(adapter);
			typeList.setDividerHeight(0);
			// The listener gets the same array as the adapter, so a clicked position maps straight
			// to its label.
			typeList.setOnItemClickListener(new TypeItemClickListener(this, types));

			// Wrapping the form in DismissOnTouchLayout lets a touch outside the open type list
			// close it.
			FrameLayout container = new DismissOnTouchLayout(this, activity);
			container.addView(view);
			newFeedbackView = container;
		}
		return newFeedbackView;
	}

	/**
	 * Serves as the list page's loadData: it reads the cached items while holding
	 * FeedbackCache.lock and returns true in every case.
	 */
	final boolean loadFeedbackItems() {

		synchronized (FeedbackCache.lock) {
			Logger.debug("msg init completed load ..");
			feedbackItems = feedbackStore.loadCache();
		}
		return true;
	}

	/**
	 * Called from FeedbackListPage.createContentView; it builds a new list view on each call and
	 * posts FetchFeedbackListTask, which sends the stored items in a receipt request.
	 */
	final View createFeedbackListView() {

		listView = new HistoryListView(activity);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		int padding = activity.getDimensionPixelSize(R.dimen.login_content_pading);
		listView.setPadding(padding, 0, padding, 0);
		feedbackListAdapter = new FeedbackListAdapter(activity, feedbackItems, listView);
		listView.setAdapter(feedbackListAdapter);
		TaskExecutor.post(new FetchFeedbackListTask(this));
		return listView;
	}

	/**
	 * The page is created on first use; later calls reset it instead, and load runs both times, so
	 * each visit to the list reloads from the cache.
	 */
	private View createFeedbackListPage() {

		feedbackStore = FeedbackCache.getInstance(activity);

		if (feedbackListPage == null) {
			feedbackListPage = new FeedbackListPage(this, activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getDimensionPixelOffset(R.dimen.feedback_list_height));
			feedbackListPage.setLayoutParams(params);
		} else {
			feedbackListPage.reset();
		}
		feedbackListPage.load();
		return feedbackListPage;
	}

	/**
	 * Reloads only while the list screen is active and its page has been built; otherwise it does
	 * nothing.
	 */
	public void refreshFeedbackList() {
		if (currentMode == FeedbackMode.FEEDBACK_LIST) {
			if (feedbackListPage != null) {
				feedbackListPage.reset();
				feedbackListPage.load();
			}
		}
	}

	/**
	 * A new page is built when none exists or the id differs. For example, opening "b" after "a"
	 * replaces the page, while reopening "a" reuses it; load runs in both cases, so the replies
	 * are fetched again.
	 */
	private View createDetailView(String messageId) {
		if (detailPage == null || !TextUtils.equals(currentDetailId, messageId)) {
			currentDetailId = messageId;
			detailPage = new FeedbackDetailPage(this, activity);
		}
		detailPage.load();
		return detailPage;
	}

	/**
	 * Re-shows a screen by its mode: FEEDBACK_DETAIL reuses currentDetailId, and NEW_MASSAGE_ALERT
	 * takes its count from FeedbackCache's total.
	 */
	public void showMode(FeedbackMode mode) {
		switch (mode) {
		case NEW_FEEDBACK :
			showNewFeedback();
			break;
		case FEEDBACK_LIST : 
			showFeedbackList();
			break;
		case FEEDBACK_DETAIL :
			showFeedbackDetail(currentDetailId);
			break;
		case NEW_MASSAGE_ALERT :
			showNewMassageAlert(FeedbackCache.getInstance(activity).getTotal());
		}
	}


	/**
	 * The alert is the only screen that calls setCancelable(true) on the dialog; a cancel then
	 * clears currentMode through FeedbackCancelListener.
	 */
	public void showNewMassageAlert(int total) {

		if (dialog == null) {
			dialog = getDialog();
		}
		dialog.getContentView().setContentView(createAlertView(total));
		dialog.getContentView().setTitleRes(R.string.dlg_title_common);
		dialog.getContentView().setPositiveVisible(true);
		dialog.getContentView().setPositiveTextRes(R.string.feedback_new_massage_positive_button);
		dialog.getContentView().setContentPadded(true);
		dialog.getContentView().setNegativeTextRes(R.string.feedback_new_massage_negative_button);
		dialog.getContentView().setBackCallback(null);
		dialog.setCancelable(true);

		// With this mode set, onClick sends button1 to the list and button2 to a dismiss.
		currentMode = FeedbackMode.NEW_MASSAGE_ALERT;
	}



	public void showNewFeedback() {
		if (dialog == null) {
			dialog = getDialog();
		}
		dialog.getContentView().setContentView(createNewFeedbackView());
		dialog.getContentView().setTitleRes(R.string.feedback_new_feedback_title);
		dialog.getContentView().setCancelable(true);
		dialog.getContentView().setPositiveVisible(true);
		dialog.getContentView().setPositiveTextRes(R.string.feedback_new_feedback_commit);
		dialog.getContentView().setContentPadded(false);
		dialog.getContentView().setBackCallback(null);
		dialog.setCancelable(false);
		dialog.getContentView().setTitleActionIcon(R.drawable.ic_list_pop);
		// Focus goes to the contact field at once; ShowKeyboardTask shows the keyboard 200 ms
		// later.
		contactInput.requestFocus();
		showKeyboardDelayed(contactInput);
		currentMode = FeedbackMode.NEW_FEEDBACK;
	}

	public void showFeedbackList() {

		if (dialog == null) {
			dialog = getDialog();
		}
		dialog.getContentView().setContentView(createFeedbackListPage());
		dialog.getContentView().setTitleRes(R.string.feedback_feedback_list_title);
		dialog.getContentView().setCancelable(false);
		dialog.getContentView().setBackCallback(null);
		// On this screen onClick treats button3, the title action carrying this icon, as a request
		// for the new-feedback form.
		dialog.getContentView().setTitleActionIcon(R.drawable.ic_editor_pop);
		dialog.getContentView().setPositiveListener(this);
		dialog.setCancelable(false);

		currentMode = FeedbackMode.FEEDBACK_LIST;
	}

	public void showFeedbackDetail(String messageId) {

		if (dialog == null) {
			dialog = getDialog();
		}
		dialog.getContentView().setContentView(createDetailView(messageId));
		dialog.getContentView().setTitleRes(R.string.feedback_detail_title);
		dialog.getContentView().setCancelable(false);
		// Only the detail view sets a back callback, so onBack can return to the list.
		dialog.getContentView().setBackCallback(this);
		dialog.getContentView().setTitleActionIcon(R.drawable.ic_editor_pop);
		dialog.setCancelable(false);

		currentMode = FeedbackMode.FEEDBACK_DETAIL;
	}

	/**
	 * Checks run in this order: contact empty, contact format, content empty. The first check that
	 * fails shows a toast, focuses that field and sends nothing.
	 */
	private void submitNewFeedback() {

		String contact = contactInput.getText().toString().trim();
		String type = typeText.getText().toString().trim();

		List<String> data = Arrays.asList(activity.getResources().getStringArray(R.array.feedback_type));
		// indexOf returns -1 for text that matches no entry, so the type sent is then 0. With
		// three types, picking the second sends 2.
		final int index = data.indexOf(type) + 1;
		final String content = contentInput.getText().toString().trim();

		if (TextUtils.isEmpty(contact)) {
			activity.showToast(R.string.feedback_new_contact_empty_toast, Toast.LENGTH_SHORT);
			contactInput.requestFocus();
		} else {
			String emailRules = "(^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$)|(^[0-9]*$)";
			Pattern ruleExpress = Pattern.compile(emailRules);

			Matcher matcherRules = ruleExpress.matcher(contact);

			if (!matcherRules.matches()) {
				activity.showToast(R.string.feedback_new_contact_format_error_toast, Toast.LENGTH_SHORT);
				contactInput.requestFocus();
			} else if (TextUtils.isEmpty(content)) {
				activity.showToast(R.string.feedback_new_content_toast, Toast.LENGTH_SHORT);
				contentInput.requestFocus();
			} else {
				ProgressDialog dialog = new ProgressDialog(activity);
				dialog.setMessage(activity.getString(R.string.feedback_new_loading_toast));
				// Loading dialog id 14 is the same id that SubmitFeedbackTask dismisses when the
				// request returns.
				activity.showLoadingDialog(14, dialog);

				SerialTaskExecutor.execute(new SubmitFeedbackTask(this, content, contact, index));
			}
		}
	}

	/**
	 * A null view falls back to the activity's current focus; with no focus at all it does
	 * nothing. RuntimeExceptions from the input manager are swallowed.
	 */
	void hideKeyboard(View focusView) {
		InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			if (focusView == null) {
				focusView = activity.getCurrentFocus();
			}
			if (focusView != null) {
				try {
					inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				} catch (RuntimeException e) {
				}
			}
		}
	}

	private void showKeyboardDelayed(final View target) {
		activity.postDelayed(new ShowKeyboardTask(this, target), 200);

	}

	/**
	 * Checks only that the trimmed reply is non-empty; on success SubmitReplyTask appends the
	 * reply to the list locally.
	 */
	public void submitReply(String messageId) {
		String content = replyInput.getText().toString().trim();

		if (TextUtils.isEmpty(content)) {
			activity.showToast(R.string.feedback_new_content_toast, Toast.LENGTH_SHORT);
			replyInput.requestFocus();
		} else {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.feedback_new_loading_toast));
			activity.showLoadingDialog(14, dialog);

			SerialTaskExecutor.execute(new SubmitReplyTask(this, messageId, content));
		}
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * The keyboard is hidden through the view it was last shown for, or through the current focus
	 * when that is null. currentMode is left as it is.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			hideKeyboard(pendingFocusView);
			dialog.dismissDialog();
		}
	}

	/**
	 * Handles clicks from the dialog buttons and from the form's type row. Close hides the
	 * keyboard of the active form or reply input, clears currentMode and dismisses the dialog.
	 * Other ids act by mode: button3 switches between the form and the list, button1 submits the
	 * form or opens the list from the alert, and button2 dismisses the alert.
	 */
	@Override
	public void onClick(View view) {


		if (view.getId() == R.id.dlg_close) {

			switch (currentMode) {
			case NEW_FEEDBACK:
				hideKeyboard(contactInput);
				break;
			case FEEDBACK_DETAIL :
				hideKeyboard(replyInput);
				break;
			}

			currentMode = null;
			dialog.dismissDialog();
		} else {

			switch (currentMode) {
			case NEW_FEEDBACK:

				hideKeyboard(contactInput);

				if (view.getId() == android.R.id.button3) {
					showFeedbackList();
				} else if (view.getId() == android.R.id.button1) {
					submitNewFeedback();
				} else if (view.getId() == R.id.new_feedback_type_layout) {
					if (typeList.getVisibility() == View.VISIBLE) {
						typeList.setVisibility(View.INVISIBLE);
					} else {
						typeList.setVisibility(View.VISIBLE);
					}
				}
				break;
			case FEEDBACK_LIST:
				if (view.getId() == android.R.id.button3) {
					showNewFeedback();
				}
				break;
			case FEEDBACK_DETAIL:
				hideKeyboard(replyInput);
				if (view.getId() == android.R.id.button3) {
					showNewFeedback();
				}
				break;
			case NEW_MASSAGE_ALERT:
				if (view.getId() == android.R.id.button1) {
					showFeedbackList();
				} else if (view.getId() == android.R.id.button2) {
					if (dialog != null) {
						dialog.dismissDialog();
						currentMode = null;
					}
				}
				break;
			}
		}
	}

	/**
	 * Only the detail screen registers this controller as the back callback; from that screen,
	 * back hides the reply keyboard and returns to the list.
	 */
	@Override
	public void onBack() {
		if (currentMode == FeedbackMode.FEEDBACK_DETAIL) {
			hideKeyboard(replyInput);
			showFeedbackList();
		}
	}
}
