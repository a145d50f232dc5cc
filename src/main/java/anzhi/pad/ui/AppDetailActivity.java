/*
 * Shows one app's details: a fixed-width scrolling panel on the left with title, rating, version,
 * size, download count, author, intro rows and an action button, and a tab view filling the rest.
 * The app comes from the launching intent. The activity registers with the download manager and
 * the installed-app cache, so download, package and update events post button refreshes or size
 * updates onto the root layout. updateButtonState turns the download state and installed version
 * into a button state, setButtonState stores it in currentState, applyButtonState switches between
 * the plain button and the progress button and sets the label, and runButtonAction later acts on
 * whatever currentState holds. The activity is also the icon store the image loader calls back
 * into, combining a main icon with an overlay taken from the default icon URL.
 */
package anzhi.pad.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimatedIconView;
import unnamed.AppDetailTabView;
import unnamed.AppInfo;
import unnamed.BackClickListener;
import unnamed.CloseClickListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.DrawableCache;
import unnamed.FinishCallback;
import unnamed.IconStore;
import unnamed.ImageLoader;
import unnamed.InstalledAppCache;
import unnamed.IntegerUpdateTask;
import unnamed.IntroInfo;
import unnamed.IntroViewHolder;
import unnamed.NavigationPath;
import unnamed.PackageListener2;
import unnamed.ProgressButton;
import unnamed.ProgressListener;
import unnamed.RefreshListener2;
import unnamed.RefreshTask2;
import unnamed.SearchActionBar;
import unnamed.SettingsStore;
import unnamed.SizeChangeListener;
import unnamed.SizeFormatter;
import unnamed.StatusListener;
import unnamed.StringUtils;
import unnamed.TaskListener;
import unnamed.TextUpdateTask;

public class AppDetailActivity extends ActionBarActivity implements IconStore, TaskListener, ProgressListener, SizeChangeListener,
StatusListener, RefreshListener2, PackageListener2 {
	private RelativeLayout rootLayout2;
	private FrameLayout headerLayout;
	private AppDetailTabView detailTabView;
	private SearchActionBar actionBar2;
	/**
	 * Drawable from the default icon URL, kept so it can be laid over the main icon whichever of
	 * the two arrives first.
	 */
	private Drawable iconDrawable;
	private boolean firstResume = true;
	/**
	 * Set once the main icon (from the icon URL or package name) has been applied; until then an
	 * arriving overlay is only stored.
	 */
	private boolean iconLoaded = false;
	
	private TextView titleText;
	private AnimatedIconView iconView;
	private RatingBar ratingBar;
	private TextView versionText;
	private TextView sizeText;
	private TextView downloadNumText;
	private TextView updateText;
	private TextView authorText;
	private LinearLayout bottomInfoLayout;
	private TextView sizeTitleText;
	private TextView percentText;
	private TextView downloadText;
	private FrameLayout progressLayout;
	private Button downloadButton;
	private ProgressButton progressButton;
	/**
	 * IntroViewHolder objects reused by position across refreshes; the list only grows, so holders
	 * past the current intro list stay here unattached.
	 */
	private List itemViews;
	
	/**
	 * Starts true and is only overwritten, with whether the package has a launcher, when the
	 * package is in the installed-app cache.
	 */
	private boolean isSilentUpdate = true;
	private AppInfo appInfo;
	/**
	 * Button state last applied, 0 to 10, or -1 before any state or after an unknown one;
	 * runButtonAction dispatches on it.
	 */
	private int currentState = -1;

	/**
	 * Static entry points to this activity's private state and button action for code outside the
	 * class.
	 */
	public static void triggerAction(AppDetailActivity activity) {
		activity.runButtonAction();
	}

	public static AppInfo getAppInfo(AppDetailActivity activity) {
		return activity.appInfo;
	}

	public static TextView getSizeText(AppDetailActivity activity) {
		return activity.sizeText;
	}

	public static TextView getSizeTitle(AppDetailActivity activity) {
		return activity.sizeTitleText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads appInfo and pushes navigation entries from the intent first, so appInfo is already
		// set when super.onCreate runs.
		refreshActionBar();
		super.onCreate(savedInstanceState);
		// Sets up the action bar: back control shown, title width matched to the left panel's
		// dimension, and a callback object bound to this activity.
		showSearchHistory();
		// Registered here and removed in onDestroy; between the two, download and package events
		// drive postRefresh.
		DownloadManager.getInstance(this).addDownloadListener(this);
		DownloadManager.getInstance(this).addIdListener(this);
		InstalledAppCache.getInstance(this).addPackageListener(this);
		InstalledAppCache.getInstance(this).addUpdateListener(this);
		InstalledAppCache.getInstance(this).addRefreshListener(this);

		// rootLayout2 must already exist here, since postRefresh posts onto it.
		postRefresh(true);
	}

	@Override
	protected void onDestroy() {
		// Removes the same path entry that refreshActionBar appended.
		NavigationPath.removeBackward(9437184, true);
		NavigationPath.removeToLastContainer();
		NavigationPath.markBackward();
		// Unregisters every listener added in onCreate, so the shared managers stop calling into
		// this activity.
		DownloadManager.getInstance(this).removeDownloadListener(this);
		DownloadManager.getInstance(this).removeIdListener(this);
		InstalledAppCache.getInstance(this).removePackageListener(this);
		InstalledAppCache.getInstance(this).removeUpdateListener(this);
		InstalledAppCache.getInstance(this).removeRefreshListener(this);
		super.onDestroy();
		
		if (this.detailTabView != null) {
			this.detailTabView.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.detailTabView != null) {
			this.detailTabView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows creation, which has already filled the views and posted a
		// refresh. Only later resumes reload the info; every resume resumes the tab view, whose
		// first resume loads its first tab.
		if (firstResume) {
			firstResume = false;
		} else {
			refreshAppInfo();
		}
		if (this.detailTabView != null) {
			this.detailTabView.onResume();
		}
	}

	private void showSearchHistory() {
		this.actionBar2 = getActionBarView();
		if (this.actionBar2 != null) {
			this.actionBar2.setBackVisible(true);
			this.actionBar2.setTitleWidth(R.dimen.detail_intro_width);
			this.actionBar2.setCallback(new FinishCallback(this));
		}
	}

	private void refreshActionBar() {
		Intent intent = getIntent();
		if (intent != null) {
			// EXTRA_FROM equal to 1 clears the referrer, and EXTERNAL_ACCESS adds one extra path
			// entry before the detail entry.
			this.appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_DATA");
			if (intent.getIntExtra("EXTRA_FROM", 0) == 1) {
				this.appInfo.setReferrer("");
			}
			if (intent.getBooleanExtra("EXTERNAL_ACCESS", false)) {
				NavigationPath.append2(1048583);
			}
			NavigationPath.append2(9437184);
		}
	}

	@Override
	protected View createContentView() {
		this.rootLayout2 = new RelativeLayout(this);
		// Must follow the line above: building the panel ends in refreshAppInfo, whose postRefresh
		// posts onto rootLayout2.
		this.headerLayout = attachSearchWatcher();
		// The left panel uses the same dimension that the action bar title width is set to.
		int introWidth = getDimensionPixelSize(R.dimen.detail_intro_width);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setFadingEdgeLength(0);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.addView(this.headerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The id lets the tab view's layout rule refer to this scroll view.
		scrollView.setId(R.id.detail_left_view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(introWidth, -1);
		this.rootLayout2.addView(scrollView, params);
		this.detailTabView = new AppDetailTabView(this, this.appInfo);
		this.detailTabView.setBackgroundResource(R.drawable.bg);
		RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Rule 1 is RelativeLayout.RIGHT_OF, so the tab view fills the space to the right of the
		// intro panel.
		tabParams.addRule(1, scrollView.getId());
		this.rootLayout2.addView(this.detailTabView, tabParams);
		this.rootLayout2.setBackgroundResource(R.color.action_bar_title_icon_bg);
		return this.rootLayout2;
	}

	/**
	 * Inflates the intro panel, looks up each text view, places an AnimatedIconView showing the
	 * default icon and a ProgressButton into their slots, binds both buttons to listener objects
	 * that hold this activity, then fills everything from appInfo.
	 */
	private FrameLayout attachSearchWatcher() {
		FrameLayout frameLayout = (FrameLayout) inflateLayout(R.layout.detail_intro_view);
		this.iconView = new AnimatedIconView(getViewContext());
		this.iconView.setIconResource(Integer.valueOf(R.drawable.ic_app_default));
		((FrameLayout) frameLayout.findViewById(R.id.icon_layout)).addView(this.iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.titleText = (TextView) frameLayout.findViewById(R.id.title_tv);
		this.ratingBar = (RatingBar) frameLayout.findViewById(R.id.rat_rating);
		this.versionText = (TextView) frameLayout.findViewById(R.id.version_tv);
		this.sizeTitleText = (TextView) frameLayout.findViewById(R.id.size_title);
		this.sizeText = (TextView) frameLayout.findViewById(R.id.size_tv);
		this.downloadNumText = (TextView) frameLayout.findViewById(R.id.download_num_tv);
		this.updateText = (TextView) frameLayout.findViewById(R.id.update_tv);
		this.authorText = (TextView) frameLayout.findViewById(R.id.author_tv);
		this.bottomInfoLayout = (LinearLayout) frameLayout.findViewById(R.id.bottom_info_layout);
		this.downloadText = (TextView) frameLayout.findViewById(R.id.download_txt);
		this.progressLayout = (FrameLayout) frameLayout.findViewById(R.id.progress_layout);
		this.downloadButton = (Button) frameLayout.findViewById(R.id.download_btn);
		this.downloadButton.setOnClickListener(new BackClickListener(this));
		this.progressButton = new ProgressButton(this);
		// Range and drawables are set before the button is added to its layout.
		initProgressButton();
		this.progressButton.setFocusableState(false);
		this.progressButton.setProgressListener(this);
		this.progressButton.setOnClickListener(new CloseClickListener(this));
		this.progressLayout.addView(this.progressButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshAppInfo();
		return frameLayout;
	}

	/**
	 * View.post defers IntegerUpdateTask to the UI thread; each event posts its own task, so a
	 * burst of events queues several refreshes.
	 */
	private void postRefresh(boolean ignoreScroll) {
		this.rootLayout2.post(new IntegerUpdateTask(this, ignoreScroll));
	}

	// Maps the download state and the installed version to a button state.
	public void updateButtonState(boolean delay, Integer appState) {
		boolean flowEnabled = false;
		if (this.appInfo != null) {
			long appId = this.appInfo.getId();
			String packageName = this.appInfo.getPackageName();
			int newVersion = this.appInfo.getVersionCode();
			// A null appState means the caller passed none, so it is looked up; a null lookup
			// means no download exists for this app.
			if (appState == null) {
				appState = DownloadManager.getInstance(this).getStateById(appId);
			}
			Integer oldVersion = InstalledAppCache.getInstance(this).getVersionCode(packageName);
			boolean hasOldVersion = oldVersion != null;
			// No download: with installed versionCode 3 and appInfo versionCode 5 the result is 5
			// (update), or 0 if download is forced; an installed version at or above the new one
			// gives 4 (open), or 0 if forced; nothing installed gives 0.
			if (appState == null) {
				if (hasOldVersion) {
					if (oldVersion.intValue() < newVersion) {
						if (this.appInfo.isForceDownload()) {
							setButtonState(0, delay);
						} else {
							setButtonState(5, delay);
						}
					} else if (this.appInfo.isForceDownload()) {
						setButtonState(0, delay);
					} else {
						setButtonState(4, delay);
					}
				} else {
					setButtonState(0, delay);
				}
			} else if (appState.intValue() == 1) {
				setButtonState(1, delay);
			} else if (appState.intValue() == 3) {
				setButtonState(6, delay);
			} else if (appState.intValue() == 2) {
				setButtonState(7, delay);
			} else if (appState.intValue() == 5) {
				// A flagged finished download shows state 3, which applyButtonState disables;
				// otherwise 2 (install).
				if (DownloadManager.getInstance(this).isFlagged(appId)) {
					setButtonState(3, delay);
				} else {
					setButtonState(2, delay);
				}
			} else if (appState.intValue() == 4 || appState.intValue() == 10) {
				if (hasOldVersion) {
					if (oldVersion.intValue() < newVersion) {
						setButtonState(8, delay);
					} else {
						if (!this.appInfo.isForceDownload()) {
							flowEnabled = true;
						}
						byte buttonState = flowEnabled ? (byte) 4 : (byte) 8;
						setButtonState(buttonState, delay);
					}
				} else {
					setButtonState(8, delay);
				}
			} else if (appState.intValue() == 8) {
				setButtonState(9, delay);
			} else if (appState.intValue() == 9) {
				setButtonState(10, delay);
			}
		}
	}

	/**
	 * Records the state and tells applyButtonState whether it differs from the previous one, so
	 * visibility and labels are rewritten only on a change.
	 */
	protected void setButtonState(int state, boolean scheduleUpdate) {
		boolean changed = false;
		changed = currentState != state;
		currentState = state;
		applyButtonState(state, changed, scheduleUpdate);
	}

	protected void applyButtonState(int state, boolean stateChanged, boolean scheduleUpdate) {
		// States 3 and 10 disable both buttons; every other state enables them.
		if (state == 3 || state == 10) {
			this.downloadButton.setEnabled(false);
			this.progressButton.setEnabled(false);
		} else {
			this.downloadButton.setEnabled(true);
			this.progressButton.setEnabled(true);
		}

		// Cases 0, 2, 3, 4, 5 and 7 show the plain button with a label (download, install,
		// installing, open, update, waiting); cases 1, 6, 8, 9 and 10 show the progress button and
		// refresh its progress on every call, not only on a change.
		switch (state) {
		case 0:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				this.downloadText.setText("下载");
			}
			break;
		case 1:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.GONE);
				this.progressButton.setVisibility(View.VISIBLE);
			}

			// Only state 1 writes the percentage into downloadText.
			updateProgress(scheduleUpdate, true);
			break;
		case 2:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				this.downloadText.setText("安装");
			}
			break;
		case 3:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				this.downloadText.setText("安装中");
			}
			break;
		case 4:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				this.downloadText.setText("打开");
			}
			break;
		case 5:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				// A known delta size labels the button as a traffic-saving update instead of a
				// plain update.
				if (InstalledAppCache.getInstance(this).getDeltaVersion(this.appInfo.getId()) != null) {
					this.downloadText.setText("省流量更新");
				} else {
					this.downloadText.setText("更新");
				}
			}
			break;
		case 6:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.GONE);
				this.progressButton.setVisibility(View.VISIBLE);
				this.downloadText.setText("继续");
			}

			updateProgress(scheduleUpdate, false);
			break;
		case 7:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.VISIBLE);
				this.progressButton.setVisibility(View.GONE);
				this.downloadText.setText("等待中");
			}
			break;
		case 8:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.GONE);
				this.progressButton.setVisibility(View.VISIBLE);
				this.downloadText.setText("重试");
			}

			updateProgress(scheduleUpdate, false);
			break;
		case 9:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.GONE);
				this.progressButton.setVisibility(View.VISIBLE);
				this.downloadText.setText("继续");
			}

			updateProgress(scheduleUpdate, false);
			break;
		case 10:
			if (stateChanged) {
				this.downloadButton.setVisibility(View.GONE);
				this.progressButton.setVisibility(View.VISIBLE);
				this.downloadText.setText("检查中");
			}

			updateProgress(scheduleUpdate, false);
			break;
		default:
			// Resetting to -1 makes the next valid state count as changed, so its views are
			// applied in full.
			currentState = -1;
		}

	}

	// Runs the action that belongs to the current button state.
	private void runButtonAction() {
		// States 3 and 10, which applyButtonState disables, and -1 have no case and do nothing.
		switch (currentState) {
		case 0:
			// States 0, 5 and 8 each push their own navigation entry before acting.
			NavigationPath.append2(9502723);
			startDownload();
			break;
		case 1:
			pauseDownload();
			break;
		case 2:
			installDownload();
			break;
		case 4:
			launchApp();
			break;
		case 5:
			NavigationPath.append2(9502724);
			startDownload();
			break;
		case 6:
			continueDownload();
			break;
		case 7:
			pauseDownload();
			break;
		case 8:
			NavigationPath.append2(9502725);
			retryDownload();
			return;
		case 9:
			deleteDownload();
			break;
		default:
			return;
		}

	}

	/**
	 * Copies appInfo into the panel, keeping the previous text for any empty field, reloads icons,
	 * rebuilds the intro rows and then queues a button refresh; with a null appInfo nothing
	 * happens.
	 */
	public void refreshAppInfo() {
		if (this.appInfo != null) {
			if (this.titleText != null) {
				// An empty title falls back to the package name; if both are empty the title keeps
				// its old text.
				if (!TextUtils.isEmpty(this.appInfo.getTitle())) {
					this.titleText.setText(this.appInfo.getTitle());
				} else if (!TextUtils.isEmpty(this.appInfo.getPackageName())) {
					this.titleText.setText(this.appInfo.getPackageName());
				}
			}

			this.ratingBar.setRating(this.appInfo.getRating());
			if (!StringUtils.isEmpty(this.appInfo.getVersionName())) {
				this.versionText.setText(this.appInfo.getVersionName());
			}
			updateSizeInfo();
			if (!StringUtils.isEmpty(this.appInfo.getDownloadNum())) {
				this.downloadNumText.setText(this.appInfo.getDownloadNum());
			}
			if (!StringUtils.isEmpty(this.appInfo.getUpdateInfo())) {
				this.updateText.setText(this.appInfo.getUpdateInfo());
			}
			if (!StringUtils.isEmpty(this.appInfo.getAuthorName())) {
				this.authorText.setText(this.appInfo.getAuthorName());
			}

			// The main icon is keyed by the icon URL, or by the package name when there is none; a
			// default icon URL, if present, is loaded as the overlay. Results come back through
			// this activity's IconStore methods.
			if (isIconLoadEnabled()) {
				if (!TextUtils.isEmpty(this.appInfo.getIconUrl())) {
					ImageLoader.getInstance(this).load(this.appInfo.getIconUrl(), this);
				} else {
					ImageLoader.getInstance(this).load(this.appInfo.getPackageName(), this);
				}
				if (!TextUtils.isEmpty(this.appInfo.getDefaultIconUrl())) {
					ImageLoader.getInstance(this).load(this.appInfo.getDefaultIconUrl(), this);
				}
			} else {
				// With icon loading off, both icon and overlay are cleared.
				this.iconView.setIcon((Drawable) null);
				this.iconView.setOverlayDrawable(null);
			}

			if (this.bottomInfoLayout != null) {
				// Rows are detached and re-added each time, with holders reused by position.
				// Example: 3 cached holders and 4 intro items update holders 0 to 2 and create a
				// fourth; 2 items update two and leave the third cached but not shown.
				this.bottomInfoLayout.removeAllViews();
				if (this.itemViews == null) {
					this.itemViews = new ArrayList();
				}

				int size = this.itemViews.size();
				List introList = this.appInfo.getIntroList();
				if (introList != null) {
					for (int i = 0; i < introList.size(); i++) {
						IntroInfo info = (IntroInfo) introList.get(i);
						IntroViewHolder holder = null;
						if (i < size) {
							holder = (IntroViewHolder) this.itemViews.get(i);
							holder.update(info);
						} else {
							holder = new IntroViewHolder(this, this, info);
							this.itemViews.add(holder);
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						this.bottomInfoLayout.addView(holder.getView(), params);
					}
				}
			}

			postRefresh(true);
			return;
		}
	}

	/**
	 * isSilentUpdate changes only when the package is in the installed-app cache; otherwise the
	 * previous value stays.
	 */
	private void refreshSilentUpdate() {
		if (InstalledAppCache.getInstance(this).isCached(this.appInfo.getPackageName())) {
			this.isSilentUpdate = InstalledAppCache.getInstance(this).hasLauncher(this.appInfo.getPackageName());
		}
	}

	public void initProgressButton() {
		this.progressButton.setMinProgress(0);
		this.progressButton.setMaxProgress(0);
		this.progressButton.setBackgroundRes(R.drawable.btn_progress_bg);
		this.progressButton.setProgressDrawable(R.drawable.btn_progress_green);
		this.progressButton.setCompleteDrawable(R.drawable.btn_progress_blue);
	}

	private void showPaused() {
		updateProgress(true, false);
		this.downloadText.setText("继续");
	}

	/**
	 * The fraction comes from the download manager and delay is inverted into
	 * setProgressWithFlag's flag. With resetProgress a fraction of 0.427 shows 42%, since the int
	 * cast truncates.
	 */
	private void updateProgress(boolean delay, boolean resetProgress) {
		float progress = DownloadManager.getInstance(this).getProgress(this.appInfo.getId());
		// Delta progress is applied before the main progress.
		updateDeltaProgress();
		this.progressButton.setProgressWithFlag(progress, !delay);
		if (resetProgress) {
			this.downloadText.setText((int) (progress * 100.0f) + "%");
		}
	}

	private void updateDeltaProgress() {
		float progress = DownloadManager.getInstance(this).getDeltaProgress(this.appInfo.getId());
		// The secondary bar shows only for a positive delta progress; zero or less hides it.
		if (progress > 0.0f) {
			this.progressButton.setProgressVisible(true);
			this.progressButton.setProgress(progress);
			this.progressButton.setProgressDrawable(R.drawable.btn_progress_green);
			this.progressButton.setCompleteDrawable(R.drawable.btn_progress_blue);
		} else {
			this.progressButton.setProgressVisible(false);
		}
	}

	private void startDownload() {
		DownloadManager.getInstance(this).download(this, this.appInfo);
	}

	private void retryDownload() {
		DownloadManager.getInstance(this).startById(this, this.appInfo.getId());
	}

	private void deleteDownload() {
		DownloadManager.getInstance(this).deleteById(this.appInfo.getId());
	}

	private void installDownload() {
		DownloadManager.getInstance(this).installById(this.appInfo.getId(), false, false);
	}

	private void launchApp() {
		launchApp(this.appInfo.getPackageName());
	}

	private void continueDownload() {
		DownloadManager.getInstance(this).startDownloadById(this, this.appInfo.getId());
	}

	private void pauseDownload() {
		// The label switches to continue before the pause request is sent.
		showPaused();
		DownloadManager.getInstance(this).pauseById(this.appInfo.getId());
	}

	@Override
	public void onProgressChanged(float progress, float eta) {
		long appId = this.appInfo.getId();
		Integer appState = DownloadManager.getInstance(this).getStateById(appId);
		// The percentage is written only when a download state exists, the text view is set and
		// the state is not 2.
		if (appState != null && this.percentText != null && appState.intValue() != 2) {
			this.percentText.setText((int) (100.0f * progress) + "%");
		}
	}

	private void updateSizeInfo() {
		// A known delta size replaces the full size, drawn in the delta colour under the
		// update-size title; otherwise the full size and plain size title are used. TextUpdateTask
		// applies both later on the UI thread.
		Integer deltaSize = InstalledAppCache.getInstance(this).getDeltaVersion(this.appInfo.getId());
		CharSequence sizeText;
		String sizeTitle;
		if (deltaSize != null) {
			String formatted = SizeFormatter.formatSize(deltaSize.intValue());
			sizeText = StringUtils.applyColorSpan(formatted, getColorValue(R.color.item_delta_text), 0, formatted.length());
			sizeTitle = getStringRes(R.string.detail_app_update_size);
		} else {
			sizeText = SizeFormatter.formatSize(this.appInfo.getSize());
			sizeTitle = getStringRes(R.string.detail_app_size);
		}

		postToUi(new TextUpdateTask(this, sizeText, sizeTitle));
	}

	@Override
	public void onDone(long taskId) {
		postRefresh(true);
	}

	@Override
	public void onDoneWithFlag(long taskId, boolean status) {
		// Only a false status triggers a refresh.
		if (!status) {
			postRefresh(true);
		}
	}

	@Override
	public void onFailed(long taskId) {
		postRefresh(true);
	}

	@Override
	public void onRefresh() {
		// Only the size line is refreshed here, not the button state.
		updateSizeInfo();
	}

	@Override
	public void onItemChanged(int updateCount, int itemCount, String status) {
		updateSizeInfo();
		postRefresh(true);
	}

	@Override
	public void onDownloadCountChanged(int status) {
		postRefresh(true);
	}

	@Override
	public void onPackageInfo(PackageInfo packageInfo, boolean installed) {
		// An event for this app's own package also re-reads the launcher flag; every package event
		// refreshes the button and posts RefreshTask2.
		if (this.appInfo.getPackageName().equals(packageInfo.packageName)) {
			refreshSilentUpdate();
		}

		postRefresh(true);
		postToUi(new RefreshTask2(this));
	}

	@Override
	public void onPackageName(String name, boolean installed) {
		postRefresh(true);
	}

	@Override
	public void onTask(DownloadTask task) {
		postRefresh(true);
	}

	@Override
	public void onIdsLimit(long[] ids, int limitFlag) {
		postRefresh(true);
	}

	@Override
	public void onRange(long rangeStart, int first, int last) {
		// The only callback that posts with false.
		postRefresh(false);
	}

	@Override
	public void onIds(long[] ids) {
		postRefresh(true);
	}

	@Override
	public Drawable getIcon(Object key) {
		// Only the overlay and main icon keys return a cached drawable, and only while icon
		// loading is on; a hit on the default URL is also kept as the overlay.
		Drawable result = null;
		if (isIconLoadEnabled()) {
			if (key.equals(this.appInfo.getDefaultIconUrl())) {
				this.iconDrawable = DrawableCache.get(key);
				result = this.iconDrawable;
			} else if (key.equals(this.appInfo.getIconUrl()) || key.equals(this.appInfo.getPackageName())) {
				result = DrawableCache.get(key);
			}
		}

		return result;
	}

	@Override
	public Drawable getDefaultIcon(Object key) {
		Drawable loaded = null;
		// Resolves a non-empty icon URL or default icon URL: first the image cache under the key's
		// hashCode as text, then a download from the URL. A key that also equals the package name
		// skips the download and returns null.
		if (!TextUtils.isEmpty((String) key) && (key.equals(this.appInfo.getIconUrl()) || key.equals(this.appInfo.getDefaultIconUrl()))) {
			String hash = String.valueOf(key.hashCode());
			Drawable cached = ImageLoader.getCached(this, hash, false);
			if (cached != null) {
				loaded = cached;
			} else if (key.equals(this.appInfo.getPackageName())) {
				loaded = null;
			} else {
				loaded = ImageLoader.loadFromUrl(this, hash, (String) key, false);
			}
		}

		return loaded;
	}

	@Override
	public boolean hasIcon(Object key) {
		// True only for the two URL keys while icon loading is on; a package-name key gives false.
		return !key.equals(this.appInfo.getIconUrl()) && !key.equals(this.appInfo.getDefaultIconUrl()) ? false : isIconLoadEnabled();
	}

	@Override
	public void setIcon(Object key, Drawable drawable) {
		// The drawable is cached under its key before it is routed.
		DrawableCache.put(key, drawable);
		DrawableCache.removeFromCache(drawable);
		// The overlay can come before or after the main icon: if first, it is stored and applied
		// when the main icon arrives; if after, it is applied at once since iconLoaded is already
		// true.
		if (key.equals(this.appInfo.getDefaultIconUrl())) {
			this.iconDrawable = drawable;
			if (this.iconLoaded) {
				this.iconView.setOverlayDrawable(this.iconDrawable);
			}
		} else if (key.equals(this.appInfo.getIconUrl()) || key.equals(this.appInfo.getPackageName())) {
			this.iconView.setIconDrawable(drawable, true);
			this.iconLoaded = true;
			if (this.iconDrawable != null) {
				this.iconView.setOverlayDrawable(this.iconDrawable);
			}
		}
	}

	public boolean isIconLoadEnabled() {
		// Icon loading is on only outside low-flow mode.
		return SettingsStore.getInstance(this).isNotLowFlowMode();
	}
}
