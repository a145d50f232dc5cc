/*
 * Drives a single dialog that switches among login, registration, password recovery and terms
 * content, and tracks which one is shown in currentState. getDialog must build the dialog before
 * any show method runs, because they all write into it. Each content view is inflated once and
 * cached; the task classes clear a cached view after success so it is rebuilt empty next time. The
 * positive button and the in-view links all route to onClick, which validates input and hands the
 * request to SerialTaskExecutor behind a progress dialog.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import anzhi.pad.R;
import anzhi.pad.app.MarketApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As a BackCallback it lets the dialog's back action step from register, recovery or terms to the
 * previous content.
 */
public class LoginController implements View.OnClickListener, BackCallback {
	/**
	 * Read by the task classes to show toasts, hide the progress dialog and close the login
	 * dialog.
	 */
	ActivityContext activity;
	/**
	 * Supplies the terms URL and the resolution, and stores credentials after a successful login
	 * or registration.
	 */
	ConfigManager configManager;

	// views
	View loginView;
	/**
	 * Package-visible so RegisterTask and RecoveryPasswordTask can null these after success,
	 * forcing a fresh inflate.
	 */
	View registerView;
	View recoveryView;

	private EditText loginUsername;
	private EditText loginPassword;
	private EditText registerUsername;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerEmail;
	private CheckBox termsCheckBox;
	private EditText recoveryUsername;
	private EditText recoveryEmail;
	
	/**
	 * Set by ProgressWebChromeClient when the terms page reaches 100% progress, and polled by
	 * WebLoadWaiter, which resets it to false at the start of each wait.
	 */
	boolean pageLoaded;
	WebView webView;
	
	/**
	 * The one dialog that all content views are swapped into; null until getDialog runs.
	 */
	BaseDialog viewSwitcher;
	
	private StateLayout termsView;

	/**
	 * Selects what the positive button and back action do; null before the first show method.
	 */
	private LoginState currentState;

	public LoginController(ActivityContext activity) {
		this.configManager = ConfigManager.getInstance(activity);
		this.activity = activity;
	}
	
	/**
	 * Returns the cached login view, inflating it and wiring the register and recovery links to
	 * onClick only on first use.
	 */
	private synchronized View createLoginView() {
		if (this.loginView == null) {
			this.loginView = activity.inflateView(R.layout.login_layout);
			this.loginUsername = (EditText) loginView.findViewById(R.id.login_username);
			CursorUtils.setCursorDrawable(loginUsername, R.drawable.text_cursor_holo);
			this.loginPassword = (EditText) loginView.findViewById(R.id.login_password);
			CursorUtils.setCursorDrawable(loginPassword, R.drawable.text_cursor_holo);
			loginView.findViewById(R.id.login_register_link).setOnClickListener(this);
			loginView.findViewById(R.id.login_recovery_password_link).setOnClickListener(this);
		}
		return this.loginView;
	}

	/**
	 * Inflates the registration form on first use. Later calls return the same view, so typed
	 * values and the terms checkbox survive a trip to the terms page and back.
	 */
	private synchronized View createRegisterView() {
		if (this.registerView == null) {
			this.registerView = activity.inflateView(R.layout.register_layout);
			this.registerUsername = (EditText) registerView.findViewById(R.id.register_username);
			CursorUtils.setCursorDrawable(registerUsername, R.drawable.text_cursor_holo);
			this.registerPassword = (EditText) registerView.findViewById(R.id.register_password);
			CursorUtils.setCursorDrawable(registerPassword, R.drawable.text_cursor_holo);
			this.registerConfirmPassword = (EditText) registerView.findViewById(R.id.register_confirm_password);
			CursorUtils.setCursorDrawable(registerConfirmPassword, R.drawable.text_cursor_holo);
			this.registerEmail = (EditText) registerView.findViewById(R.id.register_email);
			CursorUtils.setCursorDrawable(registerEmail, R.drawable.text_cursor_holo);
			this.termsCheckBox = (CheckBox) registerView.findViewById(R.id.register_terms);
			registerView.findViewById(R.id.register_terms_link).setOnClickListener(this);
		}

		return this.registerView;
	}

	private synchronized View createRecoveryView() {
		if (this.recoveryView == null) {
			this.recoveryView = activity.inflateView(R.layout.recovery_password_layout);
			this.recoveryUsername = (EditText) this.recoveryView.findViewById(R.id.recovery_password_username);
			CursorUtils.setCursorDrawable(recoveryUsername, R.drawable.text_cursor_holo);
			this.recoveryEmail = (EditText) this.recoveryView.findViewById(R.id.recovery_password_email);
			CursorUtils.setCursorDrawable(recoveryEmail, R.drawable.text_cursor_holo);
		}

		return this.recoveryView;
	}

	private synchronized StateLayout createTermsView() {
		// A new WebView and waiter are built together when either is missing; otherwise both are
		// reused and the loaded page is kept.
		if(termsView == null || webView == null){
			webView = new WebView(activity);
			
			// In debug mode the web cache is cleared once, and the flag is then switched off so
			// later builds keep the cache.
			if(MarketApplication.getDebugMode()){
				webView.clearCache(true);
				MarketApplication.setDebugMode(false);
			}
			
			// A cached page is used whenever present, and the network only when nothing is cached.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
			webView.setWebChromeClient(new ProgressWebChromeClient(this));
			webView.setWebViewClient(new WebViewClientImpl(this));
			
			// The waiter's content view is this web view, returned by its createContentView.
			termsView = new WebLoadWaiter(this, activity);
		}

		return termsView;
	}

	/** Built once, like the feedback dialog; the main button gets button1 for onClick. */
	public BaseDialog getDialog() {
		if (viewSwitcher == null) {
			viewSwitcher = new DialogBuilder(activity).getDialog();
			viewSwitcher.getContentView().setPositiveListener(this);
			// The id android.R.id.button1 is what lets onClick tell the positive button apart from
			// the link clicks.
			viewSwitcher.getContentView().getPositiveButton().setId(android.R.id.button1);
		}
		return viewSwitcher;
	}

	public void showLogin() {
		this.viewSwitcher.getContentView().setContentView(this.createLoginView());
		this.viewSwitcher.getContentView().setTitleRes(R.string.login_title);
		this.viewSwitcher.getContentView().setPositiveTextRes(R.string.login);
		// Login is the root state, so no back callback is set: there is no earlier content to
		// return to.
		this.viewSwitcher.getContentView().setBackCallback(null);
		this.loginUsername.requestFocus();
		this.showKeyboard(this.loginUsername);

		this.currentState = LoginState.LOGIN;
	}

	public void showRegister() {
		this.viewSwitcher.getContentView().setContentView(this.createRegisterView());
		this.viewSwitcher.getContentView().setTitleRes(R.string.register_title);
		this.viewSwitcher.getContentView().setPositiveTextRes(R.string.register_commit);
		this.viewSwitcher.getContentView().setBackCallback(this);
		this.registerUsername.requestFocus();
		this.showKeyboard(this.registerUsername);

		this.currentState = LoginState.REGISTER;
	}

	public void showTerms(){
		// The container height is read before the content is swapped, so the terms view takes the
		// height of the form it replaces.
		int height = this.viewSwitcher.getContentView().getContainer().getHeight();

		this.termsView = this.createTermsView();
		
		this.termsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		
		this.viewSwitcher.getContentView().setContentView(termsView);
		
		this.viewSwitcher.getContentView().setTitleRes(R.string.terms_title);
		this.viewSwitcher.getContentView().setPositiveTextRes(R.string.terms_agree);
		this.viewSwitcher.getContentView().setBackCallback(this);
		
		termsView.load();

		String url = configManager.getTermsUrl();

		webView.loadUrl(url);
		
		this.currentState = LoginState.TERMS;
	}

	public void showRecovery() {
		this.viewSwitcher.getContentView().setContentView(this.createRecoveryView());
		this.viewSwitcher.getContentView().setTitleRes(R.string.recovery_password_title);
		this.viewSwitcher.getContentView().setPositiveTextRes(R.string.recovery_password_commit);
		this.viewSwitcher.getContentView().setBackCallback(this);
		this.recoveryUsername.requestFocus();
		this.showKeyboard(this.recoveryUsername);

		this.currentState = LoginState.RECOVERY_PASSWORD;
	}

	@Override
	public void onClick(View arg0) {
		hideKeyboard();
		
		// The positive button dispatches on currentState; in TERMS it acts as the agree button and
		// returns to the cached register form.
		switch(arg0.getId()) {
		case android.R.id.button1:
			if (this.currentState == LoginState.LOGIN) {
				this.doLogin();
			} else if (this.currentState == LoginState.REGISTER) {
				this.doRegister();
			} else if (this.currentState == LoginState.RECOVERY_PASSWORD) {
				this.doRecovery();
			} else if(this.currentState == LoginState.TERMS){
				this.showRegister();
				// The checkbox is ticked after showRegister, and the tick persists because the
				// register view is reused rather than reinflated.
				this.termsCheckBox.setChecked(true);
			}
			break;
		case R.id.login_register_link:
			this.showRegister();
			break;
		case R.id.login_recovery_password_link:
			this.showRecovery();
			break;
		case R.id.register_terms_link:
			this.showTerms();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack() {
		// Register and recovery step back to login, and terms steps back to register; in LOGIN or
		// with no state, nothing happens.
		if (this.currentState == LoginState.REGISTER) {
			this.showLogin();
		} else if (this.currentState == LoginState.RECOVERY_PASSWORD) {
			this.showLogin();
		} else if(this.currentState == LoginState.TERMS){
			this.showRegister();
		}
	}

	private void doLogin() {
		// Fields are trimmed, so input of only spaces counts as empty; the first failing check
		// shows a toast, focuses its field and stops.
		String username = loginUsername.getText().toString().trim();
		String password = loginPassword.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			activity.showToast(R.string.login_toast_username_empty, 0);
			loginUsername.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			activity.showToast(R.string.login_toast_password_empty, 0);
			loginPassword.requestFocus();
			return;
		}

		// The login entry is appended to the navigation path, and the resulting path travels with
		// the request.
		NavigationPath.append2(12582913);
		
		String path = NavigationPath.getPath();
		
		ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.login_dialog_loading));
        // LoginTask passes this same dialog id to hideDialog once the request finishes.
        activity.showDialog(14, progressDialog);
        
		SerialTaskExecutor.execute(new LoginTask(this, path, username, password));
	}

	private void doRegister() {
		String username = registerUsername.getText().toString().trim();
		String password = registerPassword.getText().toString().trim();
		String confirm = registerConfirmPassword.getText().toString().trim();
		String email = registerEmail.getText().toString().trim();

		// Checks run in order: terms, username, username length, password, password length,
		// confirmation, email presence, email format. Only the first failure is reported.
		if (!termsCheckBox.isChecked()) {
			activity.showToast(R.string.register_toast_terms_has_to_be_agreed, 0);
			termsCheckBox.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(username)) {
			activity.showToast(R.string.login_toast_username_empty, 0);
			registerUsername.requestFocus();
			return;
		}

		// Each Chinese character counts twice: "ab张三" has length 4 plus 2, giving 6, which is
		// inside the allowed 3 to 15.
		int len = username.length() + this.countChineseChars(username);

		if (len < 3 || len > 15) {
			activity.showToast(R.string.register_toast_username_length_error, 0);
			registerUsername.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			activity.showToast(R.string.login_toast_password_empty, 0);
			registerPassword.requestFocus();
			return;
		}

		// Length is checked after trimming, so " abc12 " becomes five characters and is rejected.
		if (password.length() < 6 ) {
			activity.showToast(R.string.register_toast_poassword_length_error, 0);
			registerPassword.requestFocus();
			return;
		}

		// A mismatch shows a toast but leaves focus where it was.
		if (!password.equals(confirm)) {
			activity.showToast(R.string.register_toast_poassword_dose_not_match, 0);
			return;
		}

		if (TextUtils.isEmpty(email)) {
			activity.showToast(R.string.register_toast_email_empty, 0);
			registerEmail.requestFocus();
			return;
		}

		Pattern pattern=Pattern.compile("\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-zA-Z]{2,}$");
		Matcher matcher=pattern.matcher(email);

		if (!matcher.matches()) {
			activity.showToast(R.string.register_toast_email_format_error, 0);
			registerEmail.requestFocus();
			return;
		}

		NavigationPath.append2(12582914);
		
		String path = NavigationPath.getPath();
		
		ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.register_dialog_loading));
        activity.showDialog(14, progressDialog);
        
		SerialTaskExecutor.execute(new RegisterTask(this, path, username, password, email));
	}

	private void doRecovery() {
		String username = recoveryUsername.getText().toString().trim();
		String email = recoveryEmail.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			activity.showToast(R.string.login_toast_username_empty, 0);
			recoveryUsername.requestFocus();
			return;
		}

		// Recovery applies the same username length rule as registration.
		int len = username.length() + this.countChineseChars(username);

		if (len < 3 || len > 15) {
			activity.showToast(R.string.register_toast_username_length_error, 0);
			recoveryUsername.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(email)) {
			activity.showToast(R.string.register_toast_email_empty, 0);
			recoveryEmail.requestFocus();
			return;
		}
		
		Pattern pattern=Pattern.compile("\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-zA-Z]{2,}$");
		Matcher matcher=pattern.matcher(email);

		if (!matcher.matches()) {
			activity.showToast(R.string.register_toast_email_format_error, 0);
			recoveryEmail.requestFocus();
			return;
		}

		// Reuses the registration loading message; no navigation path is appended for recovery.
		ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.register_dialog_loading));
        activity.showDialog(14, progressDialog);
        
		SerialTaskExecutor.execute(new RecoveryPasswordTask(this, username, email));
	}

	/**
	 * Counts matches of the CJK range U+4E00 to U+9FA5. The pattern has no groups, so groupCount
	 * is 0 and the inner loop adds exactly 1 per match.
	 */
	private int countChineseChars(String args) {
		int len = 0;
	    Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
	    Matcher m = p.matcher(args);

	    while (m.find()) {
	        for (int i = 0; i <= m.groupCount(); i++) {
	            len++;
	        }
	    }

	    return len;
	}
	
	/**
	 * Hides the soft keyboard for whichever view has focus. Nothing happens if no view has focus,
	 * and runtime errors from the input manager are ignored.
	 */
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(manager != null){

			View view = this.activity.getCurrentFocus();

			if(view != null){
				try {
					manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (RuntimeException e) {}
			}

		}
	}
	 
	/**
	 * Asks for the soft keyboard on the given view. A null view or a missing input service is
	 * skipped, and runtime errors are ignored.
	 */
	private void showKeyboard(View v) {
		InputMethodManager manager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (manager != null && v != null) {
			try {
				manager.showSoftInput(v, 0);
			} catch (RuntimeException e) {}
		}
	}
}
