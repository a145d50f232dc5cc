/*
 * Base screen that puts a search action bar at the top of a RelativeLayout root, places the
 * subclass's content below it, and keeps two hidden dropdowns above them: an overflow menu and a
 * search history list. Taps on bar buttons arrive in onViewClick, which opens or closes a dropdown
 * by the ActionItem kind (-1 for the menu, -2 for search). Taps on menu rows arrive in onClick,
 * which opens feedback, login, about, update or exit. The lifecycle methods save and restore the
 * last keyword through ConfigManager and restore an open feedback dialog. The about dialog depends
 * on initAboutWebView, loadAboutUrl and getAboutView running in order, with the aboutPending and
 * aboutReady flags linking them. Static accessors give outside classes the private fields and
 * helpers.
 */
package anzhi.pad.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.app.MarketApplication;

import java.util.List;

import unnamed.ActivityLoadTask;
import unnamed.AboutClickListener;
import unnamed.BaseActivity;
import unnamed.BaseDialog;
import unnamed.ConfigManager;
import unnamed.DialogBuilder;
import unnamed.FeedbackController;
import unnamed.FeedbackMode;
import unnamed.HistoryListView;
import unnamed.ListOffsetAdapter;
import unnamed.LoginController;
import unnamed.Logger;
import unnamed.ProgressDialog;
import unnamed.SearchActionBar;
import unnamed.SearchActionListener;
import unnamed.ActionItem;
import unnamed.SearchItemClickListener;
import unnamed.SearchOverlayLayout;
import unnamed.SearchSuggestAdapter;
import unnamed.SearchTextWatcher;
import unnamed.SerialTaskExecutor;
import unnamed.SettingsDialogController;
import unnamed.StateLayout;
import unnamed.StringUtils;
import unnamed.UpdateCompleteCallback;
import unnamed.ViewWaitTask;
import unnamed.WebErrorClient;
import unnamed.WebProgressClient;

/**
 * createContentView is called from onLoadStart, which runs before super.onCreate and before
 * actionHelper, pageHelper and appSettings are assigned, so an implementation must not use those
 * fields.
 */
public abstract class ActionBarActivity extends BaseActivity implements View.OnClickListener, SearchActionListener {
	/**
	 * Children are added in the order action bar, content, menu, search history; later children
	 * draw on top, so both dropdowns cover the content.
	 */
	private RelativeLayout rootLayout;
	private SearchActionBar actionBar;
	private View contentView;
	private RelativeLayout menuLayout;
	private ListOffsetAdapter menuAdapter;
	private HistoryListView menuList;
	/**
	 * The ActionItem whose dropdown is open, or null when none is. onViewClick compares its kind
	 * with the tapped button's kind to decide whether to close or open.
	 */
	private ActionItem currentMenuItem;
	/**
	 * Read and written here only through getMenuState and setMenuState.
	 */
	private int menuState;
	private RelativeLayout searchHistoryLayout;
	private HistoryListView searchList;
	private SearchSuggestAdapter searchAdapter;
	private LoginController actionHelper;
	private FeedbackController pageHelper;

	/**
	 * Set by loadAboutUrl. When aboutPending is true, getAboutView builds the static about layout;
	 * when false, it reveals the web view instead.
	 */
	private boolean aboutPending;
	private boolean aboutReady;
	private RelativeLayout aboutLayout;
	private View aboutView;
	private WebView aboutWebView;
	private TextView aboutBbsText;
	private TextView aboutEmailText;
	private TextView aboutMarketText;
	private TextView aboutWebUrlText;
	private StateLayout aboutContent;
	/**
	 * One listener shared by all four about text views, so it has to tell them apart by the view
	 * it receives.
	 */
	private android.view.View.OnClickListener aboutClickListener = new AboutClickListener(this);
	
	/**
	 * Assigned at the end of onCreate, so it is null during onLoadStart and createContentView.
	 */
	protected ConfigManager appSettings;

	protected abstract View createContentView();

	public SearchActionBar getActionBarView() {
		return actionBar;
	}

	public FeedbackController getPageHelper() {
		return pageHelper;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole view tree is built before super.onCreate, so rootLayout is non-null when
		// setContentView runs.
		onLoadStart();
		super.onCreate(savedInstanceState);
		setContentView(rootLayout);

		actionHelper = new LoginController(this);
		pageHelper = new FeedbackController(this);
		appSettings = ConfigManager.getInstance(this);
	}

	private void onLoadStart() {
		rootLayout = new SearchOverlayLayout(this, getContext());
		rootLayout.setBackgroundResource(R.drawable.bg);

		actionBar = new SearchActionBar(this);
		actionBar.setId(R.id.action_bar);
		actionBar.setTitle(R.string.ab_title);
		actionBar.setActionListener(this);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getDimen(R.dimen.action_bar_height));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(actionBar, barParams);

		// A subclass may return null. In that case no view carries the content_view id that
		// showSearchHistory aligns the history list against.
		contentView = createContentView();
		if (contentView != null) {
			contentView.setId(R.id.content_view);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RelativeLayout.BELOW, R.id.action_bar);
			rootLayout.addView(contentView, contentParams);
		}

		// Added with no rules; showMenuAt replaces its layout params each time the menu opens.
		menuLayout = new RelativeLayout(getContext());
		menuLayout.setBackgroundResource(R.drawable.ab_menu_item);
		menuAdapter = new ListOffsetAdapter(this);
		menuList = new HistoryListView(this);
		menuList.setCacheColorHint(Color.TRANSPARENT);
		menuList.setBackgroundColor(Color.TRANSPARENT);
		menuList.setVerticalScrollBarEnabled(false);
		menuList.setDivider(getResDrawable(R.drawable.action_bar_menu_divider));
		menuList.setDividerHeight(getDimen(R.dimen.list_divider_height));
		menuList.setAdapter(menuAdapter);
		menuLayout.addView(menuList);
		menuLayout.setVisibility(View.GONE);
		int menuWidth = getDimen(R.dimen.action_bar_menu_item_width);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(menuLayout, menuParams);
		
		// The search history layout is added after the menu, so it draws above it. It also needs
		// actionBar to exist before attachSearchWatcher runs.
		onLoadComplete();

		// onClick dispatches on view ids 0 to 4, the same numbers as these kinds; keep the
		// two lists in step.
		addMenuItem(0, null, getResText(R.string.ab_menu_feedback));
		addMenuItem(1, null, getResText(R.string.login));
		addMenuItem(2, null, getResText(R.string.ab_menu_about));
		addMenuItem(3, null, getResText(R.string.ab_menu_update));
		addMenuItem(4, null, getResText(R.string.ab_menu_exit));
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null mode means a feedback dialog was open when the activity paused. onDismiss
		// clears the mode once that dialog closes normally.
		FeedbackMode mode = pageHelper.getCurrentMode();
		if (mode != null) {
			// Restore dialog
			pageHelper.showMode(mode);
			// Request id 13 is the one onDismiss checks before clearing the feedback mode.
			showDialog(13, pageHelper.getDialog());
		}

		if (actionBar != null) {
			// The cursor goes to the end of the restored keyword: "abc" gives selection 3, and a
			// null keyword gives 0.
			String kw = appSettings.getLastKeyword();
			actionBar.setSearchText(kw);
			actionBar.setSearchSelection(kw != null ? kw.length() : 0);
			actionBar.hideDropDown();
		}

		hideSearchHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The keyword is saved on every pause, so the next onResume, in this or another instance,
		// puts it back in the search box.
		if (pageHelper.isDialogShowing()) {
			pageHelper.dismissDialog();
		}

		if (actionBar != null) {
			appSettings.saveKeyword(actionBar.getKeyword());
		}
		hideSearchHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When getOpenCount reports zero, the stored keyword is set to null, so a later onResume
		// shows an empty search box.
		if (getOpenCount() == 0) {
			appSettings.saveKeyword(null);
		}
		// Releases the about web view. Nulling the field keeps later code from using a destroyed
		// view.
		if (aboutWebView != null) {
			aboutWebView.destroy();
			aboutWebView = null;
		}
	}

	/**
	 * Builds one overflow menu row and is reached through createActionItemViewFor. The click
	 * listener is this activity, so a tap reaches onClick, which acts only if the row's id is one
	 * of the menu kinds.
	 */
	private TextView onLoadEnd() {
		TextView itemView = new TextView(getContext());
		itemView.setGravity(Gravity.CENTER);
		itemView.setTextColor(getResources().getColorStateList(R.color.action_bar_menu_item_text_color));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.action_expanded_item_text_size));
		itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimen(R.dimen.action_bar_menu_item_height)));
		itemView.setOnClickListener(this);
		return itemView;
	}

	/**
	 * Items are stored on the action bar, not here. showMenuAt later reads them back with
	 * actionBar.getItems().
	 */
	public void addMenuItem(int kind, Integer id, CharSequence text) {
		actionBar.addMenuItem(kind, id, text);
	}

	@Override
	public void onClick(View v) {
		// The menu closes before any action runs, whichever row was tapped.
		hideMenu();
		switch (v.getId()) {
		case 0:
			// The dialog reference is taken before showNewFeedback prepares its contents, then
			// shown under request id 13.
			BaseDialog dlg = pageHelper.getDialog();
			pageHelper.showNewFeedback();
			showDialog(13, dlg);
			break;
		case 1:
			// Login uses request id 12; only 13 gets special handling in onDismiss.
			BaseDialog login = actionHelper.getDialog();
			actionHelper.showLogin();
			showDialog(12, login);
			break;
		case 2:
			showAboutDialog();
			break;
		case 3:
			// The progress dialog is shown before the update task is queued. The dialog and this
			// activity are both passed to UpdateCompleteCallback.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getResString(R.string.find_new_update));
			dialog.show();
			SerialTaskExecutor.execute(new ActivityLoadTask(this), new UpdateCompleteCallback(this, dialog));
			break;
		case 4:
			exitApplication();
			break;
		}
	}

	private void showMenuAt(View view) {
		// A button that is gone, invisible or disabled opens nothing.
		if (view == null || view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE || !view.isEnabled()) {
			return;
		}

		// The view's tag must be an ActionItem; any other tag makes this cast throw.
		ActionItem action = (ActionItem) view.getTag();

		// The overflow menu is pinned to the right edge just below the bar and filled from the
		// bar's items, starting at offset 0.
		if (action.getKind() == -1) {
			int menuWidth = getDimen(R.dimen.action_bar_menu_item_width);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.BELOW, actionBar.getId());

			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.setLayoutParams(params);
			menuAdapter.setItems(actionBar.getItems(), 0);
		} else if (action.getKind() == -2) {
			showSearchHistory();
		} else if (action.getChildren().size() > 0) {

		}
	}

	/**
	 * Clearing currentMenuItem means the next tap on the same button opens the menu again instead
	 * of closing it. The search history stays as it is.
	 */
	public void hideMenu() {
		menuLayout.setVisibility(View.GONE);
		currentMenuItem = null;
	}

	/**
	 * Tells whether a touch falls inside a view, using the view's screen position minus the status
	 * bar height.
	 */
	public boolean isTouchInside(View view, MotionEvent event) {
		if (view == null || event == null) {
			return false;
		}

		Rect statusBarFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarFrame);
		int statusBarHeight = statusBarFrame.top;

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int left = location[0];
		int right = left + view.getWidth();
		int top = location[1];
		int bottom = top + view.getHeight();

		// With the view at screen (100, 250), size 200 by 80, and a 50 px status bar, the box
		// becomes left 100, right 300, top 200, bottom 280.
		top -= statusBarHeight;
		bottom -= statusBarHeight;

		// The bounds are half-open. With the box above, a touch at (150, 210) is inside, and one
		// at (300, 210) or (150, 280) is outside.
		return event.getX() >= left && event.getX() < right && event.getY() >= top && event.getY() < bottom;
	}

	/**
	 * Builds the search history dropdown hidden and with no data. Its adapter starts with null
	 * suggestions, and row taps go to SearchItemClickListener.
	 */
	private void onLoadComplete() {
		searchHistoryLayout = new RelativeLayout(this);
		searchHistoryLayout.setBackgroundResource(R.drawable.bg_search_launch);
		searchList = new HistoryListView(this);
		searchList.setCacheColorHint(Color.TRANSPARENT);
		searchList.setBackgroundColor(Color.TRANSPARENT);
		searchList.setVerticalScrollBarEnabled(false);
		menuList.setVerticalScrollBarEnabled(false);
		searchList.setDivider(getResDrawable(R.drawable.action_bar_menu_divider));
		searchList.setDividerHeight(getDimen(R.dimen.list_divider_height));
		searchAdapter = new SearchSuggestAdapter(this, null);
		searchList.setAdapter(searchAdapter);
		searchHistoryLayout.addView(searchList);
		searchHistoryLayout.setVisibility(View.GONE);
		searchList.setOnItemClickListener(new SearchItemClickListener(this));
		int searchHistoryWidth = getDimen(R.dimen.action_bar_search_box_width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(searchHistoryWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(searchHistoryLayout, params);
		attachSearchWatcher();
	}

	/**
	 * Opening the history always hides the overflow menu first, so at most one dropdown shows
	 * after this call.
	 */
	private void showSearchHistory() {
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
		}

		// History appears only while the search box is empty. If ConfigManager returns no entries,
		// nothing is shown.
		if (actionBar == null || TextUtils.isEmpty(actionBar.getKeyword())) {
			List items = ConfigManager.getInstance(this).getSearchHistory();
			if (actionBar != null && items.size() != 0) {
				int searchHistoryWidth = getDimen(R.dimen.action_bar_search_box_width);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(searchHistoryWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, actionBar.getId());
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.content_view);
				// The left margin lines the list up with the search text: a 120 px title plus 10
				// px padding gives a 130 px margin.
				params.setMargins(actionBar.getTitleWidth() + getDimen(R.dimen.action_bar_search_text_padding_left),
						getDimen(R.dimen.action_bar_search_history_top_margin), 0, 0);

				searchHistoryLayout.setVisibility(View.VISIBLE);
				searchHistoryLayout.setLayoutParams(params);

				searchAdapter.setSuggestions(items);
			}
		}
	}

	/**
	 * Reached through refreshActionBarFor. It hides the keyboard as well as the history list.
	 */
	private void refreshActionBar() {
		actionBar.hideKeyboard();
		hideSearchHistory();
	}

	public void hideSearchHistory() {
		if (searchHistoryLayout != null && searchHistoryLayout.getVisibility() == View.VISIBLE) {
			searchHistoryLayout.setVisibility(View.GONE);
		}
	}

	private void attachSearchWatcher() {
		if (actionBar != null && actionBar.getSearchBox() != null) {
			actionBar.getSearchBox().addTextChangedListener(new SearchTextWatcher(this));
		}
	}

	/**
	 * Unlike onSearch, this does not save the keyword, and it adds EXTERNAL_ACCESS set to true to
	 * the intent.
	 */
	public void startSearch(String keyword) {
		hideSearchHistory();
		getActionBarView().hideDropDown();
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("SEARCH_KEYWORD", keyword);
		intent.putExtra("EXTERNAL_ACCESS", true);
		startActivity(intent);
	}

	/**
	 * The keyword is stored before SearchActivity starts, so onResume can later show it again.
	 */
	@Override
	public void onSearch(String keyword) {
		appSettings.saveKeyword(keyword);
		hideSearchHistory();
		getActionBarView().hideDropDown();
		Intent intent = new Intent(this, SearchActivity.class);

		intent.putExtra("SEARCH_KEYWORD", keyword);
		startActivity(intent);
	}

	/**
	 * Every back press calls actionBar.search() and returns true.
	 */
	@Override
	protected boolean handleBackPressed() {
		actionBar.search();
		return true;
	}

	/**
	 * initAboutWebView must run before loadAboutUrl, because loadAboutUrl calls loadUrl on the new
	 * web view. The dialog window is sized from dimens before the custom view is set, and the
	 * dialog is shown under request id 11.
	 */
	private void showAboutDialog() {
		initAboutWebView();

		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(getResText(R.string.about_title));
		builder.setButtonBarVisible(false);
		BaseDialog dialog = builder.getDialog();
		dialog.getWindow().setLayout(getDimenPixels(R.dimen.dlg_content_width), getDimenPixels(R.dimen.dlg_about_height));
		aboutContent = new ViewWaitTask(this, this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		aboutContent.setLayoutParams(params);
		builder.setCustomView(aboutContent);
		aboutContent.load();
		loadAboutUrl();
		showDialog(11, dialog);
	}

	/**
	 * Reached through getAboutViewFor. It returns aboutLayout in both branches: with the static
	 * views added, or with the web view made visible.
	 */
	private View getAboutView() {
		if (aboutPending) {
			buildAboutView();
		} else {
			aboutWebView.setVisibility(View.VISIBLE);
		}

		return aboutLayout;
	}

	/**
	 * Always returns true. With no configured URL it sets aboutPending and aboutReady, so
	 * getAboutView falls back to the static layout without waiting for a page.
	 */
	private boolean loadAboutUrl() {
		// For a URL such as u, with versionName "2.1" and versionCode 21, the query starts
		// "u?ver=2.1" and ends "&verc=21".
		String url = ConfigManager.getInstance(this).getAboutUrl();
		if (url != null) {
			PackageManager pm = getPackageManager();
			String version = null;
			int verCode = 0;

			try {
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				version = pi.versionName;
				verCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Logger.logError(e);
			}

			version = StringUtils.orDefault(version == null ? "" : version, "");
			String language = StringUtils.orDefault(getResources().getConfiguration().locale.getCountry(), "");

			url += "?ver=" + version
					+ "&color_t=" + StringUtils.orDefault(StringUtils.toHex(getResColor(R.color.about_color)), "")
					+ "&color_a=" + StringUtils.orDefault(StringUtils.toHex(getResColor(R.color.about_color_a)), "")
					+ "&lan=" + language
					+ "&resolution=" + ConfigManager.getInstance(this).getResolution()
					+ "&verc=" + verCode;

			Logger.logInfo("About Url: " + url);
			// Both flags start false while the page loads. setAboutReady and setAboutPending let
			// other code change them later.
			aboutPending = false;
			aboutReady = false;
			aboutWebView.loadUrl(url);
		} else {
			aboutPending = true;
			aboutReady = true;
		}
		
		return true;
	}

	/**
	 * Inflates the static about content, fills the app info line with the channel id, and gives
	 * the four link texts the shared listener. It then centers the content inside aboutLayout, so
	 * initAboutWebView must already have created aboutLayout.
	 */
	private View buildAboutView() {
		aboutView = inflateLayout(R.layout.about);
		TextView infoText = (TextView) aboutView.findViewById(R.id.about_app_info);
		infoText.setText(getFormattedString(R.string.about_app_info, new Object[] { MarketApplication.getChannelId() }));

		aboutBbsText = (TextView) aboutView.findViewById(R.id.about_bbs);
		aboutEmailText = (TextView) aboutView.findViewById(R.id.about_email);
		aboutMarketText = (TextView) aboutView.findViewById(R.id.about_market);
		aboutWebUrlText = (TextView) aboutView.findViewById(R.id.about_web_url);

		aboutBbsText.setText(getResText(R.string.about_bbs));
		aboutEmailText.setText(getResText(R.string.about_email));
		aboutMarketText.setText(getResText(R.string.about_market));
		aboutWebUrlText.setText(getResText(R.string.about_web_url));

		aboutBbsText.setOnClickListener(aboutClickListener);
		aboutEmailText.setOnClickListener(aboutClickListener);
		aboutMarketText.setOnClickListener(aboutClickListener);
		aboutWebUrlText.setOnClickListener(aboutClickListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		aboutLayout.addView(aboutView, params);

		// aboutLayout is wrapped in a new container placed below the action bar, and that
		// container is returned.
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, actionBar.getId());

		if (aboutLayout != null) {
			layout.addView(aboutLayout, lp);
		}

		return layout;
	}
	
	/**
	 * Each call creates a new aboutLayout and a new web view. The web view stays invisible until
	 * getAboutView reveals it.
	 */
	private void initAboutWebView() {
		aboutLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		aboutLayout.setLayoutParams(params);
    	
		// Any web view from an earlier about dialog is destroyed before it is replaced.
		if (aboutWebView != null) {
			aboutWebView.destroy();
		}
		aboutWebView = new WebView(this);
		aboutWebView.setVisibility(View.INVISIBLE);
    	RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	aboutWebView.setLayoutParams(webParams);
    	aboutLayout.addView(aboutWebView);
    	aboutWebView.setBackgroundColor(Color.TRANSPARENT);
    	
    	// The cache is cleared at most once while the application flag stays true, because the
    	// flag is reset right after.
    	boolean firstRun = MarketApplication.getFirstRun();
    	if (firstRun) {
    		Logger.logDebug("Clear about webview cache!");
    		aboutWebView.clearCache(true);
    		MarketApplication.setFirstRun(false);
    	}
    	
    	// LOAD_CACHE_ELSE_NETWORK uses cached pages when present, even expired ones, and goes to
    	// the network only on a miss.
    	aboutWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	aboutWebView.setWebChromeClient(new WebProgressClient(this));
		aboutWebView.setWebViewClient(new WebErrorClient(this));		
	}

	/**
	 * The menu and search buttons share one toggle. Tapping menu opens it, tapping menu again
	 * closes both dropdowns, and tapping search while the menu is open switches to the history.
	 */
	@Override
	public void onViewClick(View view) {
		if (view.getId() == R.id.ab_btn_menu || view.getId() == R.id.ab_act_search) {
			anchorView = view;

			ActionItem action = (ActionItem) view.getTag();
			// Tapping the button whose dropdown is open closes both dropdowns and clears the
			// record.
			if (currentMenuItem != null && currentMenuItem.getKind() == action.getKind()) {
				menuLayout.setVisibility(View.GONE);
				hideSearchHistory();
				currentMenuItem = null;
				return;
			}
			
			currentMenuItem = action;
			if (action.getKind() == -1) {
				showMenuAt(view);
			} else if (action.getKind() == -2) {
				showMenuAt(view);
			}
		}

		// The menu and search ids match no case here, so those taps end after the toggle above.
		switch (view.getId()) {
		case R.id.ab_btn_settings:
			openSettings();
			break;
		case R.id.ab_btn_back:
			goBack();
			break;
		case R.id.ab_btn_close:
			closeActivity();
			break;
		}
	}

	/**
	 * Only a dialog shown with request id 13 clears the stored feedback mode, so onResume will not
	 * reopen a feedback dialog that was closed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if (dialog != null && (dialog instanceof BaseDialog) && ((BaseDialog) dialog).getRequestId() == 13) {
			FeedbackController.setCurrentMode(null);
		}
	}
	
	/**
	 * These static helpers hand private fields and methods to outside classes that hold a
	 * reference to this activity.
	 */
	public static SearchActionBar getActionBar(ActionBarActivity layout) {
		return layout.actionBar;
	}

	public static RelativeLayout getMenuLayout(ActionBarActivity layout) {
		return layout.menuLayout;
	}

	public static View getAnchorView(ActionBarActivity layout) {
		return layout.anchorView;
	}

	/**
	 * The last menu or search button tapped, set in onViewClick and read through getAnchorView.
	 */
	private View anchorView;

	/**
	 * The settings dialog is built fresh on each call and shown under request id 4.
	 */
	public void openSettings() {
		showDialog(4, new SettingsDialogController(this).buildSettingsDialog());
	}

	/**
	 * The isFinishing check keeps finish from being called twice.
	 */
	public void goBack() {
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Passes result code 2 to finishWithCode.
	 */
	public void closeActivity() {
		finishWithCode(2);
	}

	public static RelativeLayout getSearchHistoryLayout(ActionBarActivity activity) {
		return activity.searchHistoryLayout;
	}

	public static SearchSuggestAdapter getSearchAdapter(ActionBarActivity activity) {
		return activity.searchAdapter;
	}

	public static int getMenuState(ActionBarActivity activity) {
		return activity.menuState;
	}

	/**
	 * Returns the value it stores, so a caller can assign and use it in one expression; the other
	 * setters below work the same way.
	 */
	public static int setMenuState(ActionBarActivity activity, int state) {
		activity.menuState = state;
		return state;
	}

	/**
	 * Creates one overflow menu row through onLoadEnd.
	 */
	public static TextView createActionItemViewFor(ActionBarActivity activity) {
		return activity.onLoadEnd();
	}

	public static ActionItem setCurrentMenuItem(ActionBarActivity activity, ActionItem item) {
		activity.currentMenuItem = item;
		return item;
	}

	/**
	 * Runs the same checks as a search button tap: the menu is hidden, and the history appears
	 * only while the box is empty.
	 */
	public static void triggerSearchHistory(ActionBarActivity activity) {
		activity.showSearchHistory();
	}

	public static void refreshActionBarFor(ActionBarActivity activity) {
		activity.refreshActionBar();
	}

	/**
	 * Reports the flag loadAboutUrl sets, or the value last passed to setAboutReady.
	 */
	public static boolean isAboutReady(ActionBarActivity activity) {
		return activity.aboutReady;
	}

	public static boolean setAboutReady(ActionBarActivity activity, boolean ready) {
		activity.aboutReady = ready;
		return ready;
	}

	public static boolean setAboutPending(ActionBarActivity activity, boolean pending) {
		activity.aboutPending = pending;
		return pending;
	}

	/**
	 * Null until buildAboutView has run for the current about dialog; the same is true of the
	 * other three text getters.
	 */
	public static TextView getAboutBbsText(ActionBarActivity activity) {
		return activity.aboutBbsText;
	}

	public static TextView getAboutEmailText(ActionBarActivity activity) {
		return activity.aboutEmailText;
	}

	public static TextView getAboutMarketText(ActionBarActivity activity) {
		return activity.aboutMarketText;
	}

	public static TextView getAboutWebUrlText(ActionBarActivity activity) {
		return activity.aboutWebUrlText;
	}

	/**
	 * Calling this builds the static about layout again whenever aboutPending is still true.
	 */
	public static View getAboutViewFor(ActionBarActivity activity) {
		return activity.getAboutView();
	}
}
