/*
 * Drives the action button of one app card from the app's download and install status. updateState
 * takes an operation state from the caller or from DownloadManager, and the installed version from
 * InstalledAppCache, then picks one of the view states listed above configureState. applyState
 * records that state, and configureState restyles the button; most cases restyle only when the
 * state has changed. The constructor and bind both refresh the state with initializing set, which
 * changes the flag passed when download progress is drawn. Two extra image keys, official and HD,
 * are loaded alongside the main icon and kept in DrawableCache.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import anzhi.pad.R;

public class AppDownloadItem extends AppItemView {

	/**
	 * Current view state, 0 to 10, or -1 before the first state is applied and after an undefined
	 * one.
	 */
	protected int state;
	/**
	 * Last state that configureState handled; case 1 reads it to tell whether the download follows
	 * retry (8) or resume (6).
	 */
	private int lastState = -1;
	private InstalledAppCache deltaManager;
	private DownloadManager downloadManager;
	/**
	 * Keys requested at the last onBind, kept so those exact requests can be cancelled on rebind
	 * or unbind even after the data has changed.
	 */
	private Object primaryIconKey;
	private Object secondaryIconKey;
	/**
	 * True only while bind or initialize refreshes the state; while it is set, case 1 of
	 * configureState passes false as the progress flag.
	 */
	private boolean initializing;

	@Override
	public void setData(Object data) {
		// Routes the inherited setData through bind, so replacing the data also refreshes the
		// state and the views.
		bind((AppInfo) data);
	}

	public AppDownloadItem(ActivityContext owner, ListHost listHost,
			AppInfo data) {
		super(owner, listHost, data);
		deltaManager = InstalledAppCache.getInstance(owner);
		downloadManager = DownloadManager.getInstance(owner);
		// initialize needs both managers, so it must run after they are assigned.
		initialize();
	}

	public int getState() {
		return state;
	}

	public void bind(AppInfo data) {
		super.setData(data);
		initializing = true;
		// Clears the previous item's progress before the state refresh draws the new one.
		resetOpProgress();
		refreshState();
		updateViews();
		initializing = false;
	}

	protected void setState(int state, boolean redraw) {
		// Passes a progress of -1. Only cases 1 and 6 draw progress, and updateState reaches those
		// through applyState with a real progress instead.
		applyState(state, -1, redraw);
	}

	protected void applyState(int state, float progress, boolean redraw) {
		this.setOptionEnabled(redraw);
		// The change test must read the old state before it is overwritten; configureState uses it
		// to skip restyling when the state repeats.
		boolean hasStateChanged = this.state != state;
		this.state = state;
		configureState(state, hasStateChanged, progress);
	}

	public void refreshState() {
		// A null operation state makes updateState query DownloadManager itself.
		updateState(null);
	}

	/**
	 * Maps the operation state and the installed version to a view state. It does nothing without
	 * data, and an operation state outside 1, 2, 3, 4, 5, 8, 9 and 10 leaves the current state
	 * unchanged.
	 */
	public void updateState(Integer operationState) {
		AppInfo app = (AppInfo) getData();
		if (app == null) {
			return;
		}
		long appId = app.getId();
		String appPackage = app.getPackageName();
		int newVersionCode = app.getVersionCode();

		if (operationState == null) {
			operationState = downloadManager.getStateById(appId);
		}
		boolean isInstalled = false;
		// A null version means the package is not in the installed cache.
		Integer installedVersion = deltaManager.getVersionCode(appPackage);
		if (installedVersion != null) {
			isInstalled = true;
		}
		// With no operation for this id, the choice is download, update or open. For example,
		// installed 3 and new 5, not forced, gives 5; installed 5 and new 5 gives 4, or 0 when
		// isForceDownload is set.
		if (operationState == null) {
			if (isInstalled) {
				if (installedVersion < newVersionCode) {
					if (app.isForceDownload()) {
						this.setState(0, true);
					} else {
						this.setState(5, true);
					}
				} else {
					if (app.isForceDownload()) {
						this.setState(0, true);
					} else {
						this.setState(4, true);
					}
				}
			} else {
				this.setState(0, true);
			}
		} else {
			if (operationState == 1) {
				// Operation 1 becomes view state 1 and operation 3 becomes 6; both carry the
				// download manager's progress so the arc can be drawn.
				this.applyState(1, downloadManager.getProgress(appId), true);
			} else if (operationState == 3) {
				this.applyState(6, downloadManager.getProgress(appId), true);
			} else if (operationState == 2) {
				this.setState(7, true);
			} else if (operationState == 5) {
				// Operation 5 gives installing (3) when the id is flagged, otherwise install (2).
				if (downloadManager.isFlagged(appId)) {
					this.setState(3, true);
				} else {
					this.setState(2, true);
				}
			} else if (operationState == 4 || operationState == 10) {
				// Operations 4 and 10 give retry (8). The one exception is an installed version at
				// least as new as the app without a forced download, which gives open (4).
				if (isInstalled) {
					if (installedVersion < newVersionCode) {
						this.setState(8, true);
					} else {
						if (app.isForceDownload()) {
							this.setState(8, true);
						} else {
							this.setState(4, true);
						}
					}
				} else {
					this.setState(8, true);
				}
			} else if (operationState == 8) {
				// Operations 8 and 9 map to the two checking states, 9 and 10.
				this.setState(9, true);
			} else if (operationState == 9) {
				this.setState(10, true);
			}
		}
	}

	// States: 0 download, 1 downloading, 2 install, 3 installing, 4 open,
	// 5 update, 6 resume, 7 waiting, 8 retry, 9 waiting for check, 10 checking
	protected void configureState(int newState, boolean hasStateChanged,
			float progress) {
		// Cases guarded by hasStateChanged restyle only on a transition. Cases 1, 6 and 5 redraw
		// on every call, because their progress or label depends on more than the state.
		switch (newState) {
		case 0:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_down);
				this.setOpIdle();
				setOpText(this.getOwner().getString(R.string.download));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_download));
			}
			break;
		case 9:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_down);
				this.setOpIdle();
				setOpText(this.getOwner().getString(R.string.wait_to_check));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_resume));
			}
			break;
		case 1:
			this.setOpBackgroundRes(R.drawable.ic_pause_arc_bg);
			// Progress combines this id's delta progress with the passed progress. The last flag
			// is false while initializing or when coming from retry (8) or resume (6), and true
			// otherwise.
			this.setOpProgress(
					DownloadManager.getInstance(this.getOwner()).getDeltaProgress(
							((AppInfo) this.getData()).getId()), progress,
					!this.initializing && this.lastState != 8
							&& this.lastState != 6);
			this.setOpEnabled(false);
			this.setOpTextColor(this.getOwner().getColorValue(
					R.color.txt_op_downloading));
			break;
		case 6:
			this.setOpBackgroundRes(R.drawable.ic_start_arc_bg);
			// Resume draws the same two progress values, but in pending mode and with its label
			// shown.
			this.setOpPendingProgress(
					DownloadManager.getInstance(this.getOwner()).getDeltaProgress(
							((AppInfo) this.getData()).getId()), progress);
			this.setOpText(this.getOwner().getString(R.string.resume));
			this.setOpEnabled(true);
			this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_resume));
			break;
		case 7:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_pause_arc_bg);
				this.setOpText(this.getOwner().getString(R.string.waiting));
				this.setOpEnabled(true);
				this.setOpWaiting();
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_wait));
			}
			break;
		case 3:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_install);
				this.setOpText(this.getOwner().getString(R.string.installing));
				this.setOpIdle();
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(
						R.color.txt_op_installing));
			}
			break;
		case 2:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_install);
				this.setOpIdle();
				this.setOpText(this.getOwner().getString(R.string.install));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_install));
			}
			break;
		case 5:
			this.setOpBackgroundRes(R.drawable.ic_update);
			// Without data the id is 0, which setUpdateAction treats as having no delta update.
			this
					.setUpdateAction(this.getData() != null ? ((AppInfo) this
							.getData()).getId() : 0);
			this.setOpEnabled(true);
			break;
		case 4:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_open);
				this.setOpText(this.getOwner().getString(R.string.open));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_open));
			}
			break;
		case 8:
			if (hasStateChanged) {
				this.setOpBackgroundRes(R.drawable.ic_retry);
				this.setOpIdle();
				this.setOpText(this.getOwner().getString(R.string.retry));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_retry));
			}
			break;
		case 10:
			if (hasStateChanged) {
				this.setOpIdle();
				this.setOpBackgroundRes(R.drawable.ic_check_normal);
				this.setOpText(this.getOwner().getString(R.string.checking));
				this.setOpEnabled(true);
				this.setOpTextColor(this.getOwner().getColorValue(R.color.txt_op_checking));
			}
			break;
		default:
			// An unknown state sets state to -1 and returns before lastState is updated, so the
			// next valid state always counts as a change.
			this.state = -1;
			Logger.error("Undefined state " + newState);
			return;
		}
		this.lastState = newState;
	}

	public void setSizeText(int size) {
		// When a delta version is cached for this id, that value replaces the passed size and the
		// whole formatted string is coloured; the size argument is then unused.
		Integer deltaSize = InstalledAppCache.getInstance(this.getOwner())
				.getDeltaVersion(((AppInfo) this.getData()).getId());
		CharSequence txt;
		if (deltaSize != null) {
			String str = SizeFormatter.formatSize(deltaSize);
			txt = StringUtils.applyColor(str, this.getOwner().getColorValue(
					R.color.item_delta_text), 0, str.length());
		} else {
			txt = SizeFormatter.formatSize(size);
		}
		super.setBottomRightText(txt);
	}

	private void initialize() {
		// Starting from -1 makes the first configureState see a change for every valid state, so
		// the guarded cases draw once.
		this.state = -1;
		this.initializing = true;
		// Views are filled before the state here, the reverse of the order in bind.
		this.updateViews();
		this.refreshState();
		this.initializing = false;
	}

	public void updateViews() {
		AppInfo data = ((AppInfo) getData());
		this.setTitle(data.getName());
		// Both centre info fields are hidden for these items; the bottom right text shows the size
		// or the delta size.
		this.setCenterRightInfoVisible(false);
		this.setCenterLeftInfoVisible(false);
		this.setRating(data.getRating());
		this.setSizeText(data.getSize());
	}

	@Override
	public Drawable getDefaultIcon(Object key) {
		Drawable drawable = null;
		if (key == null) {
			return drawable;
		}

		// The cache key is the key's hash as text; the key itself is cast to String for loading.
		String strKey = String.valueOf(key.hashCode());
		drawable = ImageLoader.getCached(this.getOwner(), strKey, false);
		if (drawable == null) {
			drawable = ImageLoader.load(this.getOwner(), strKey, (String) key,
					false);
		}

		return drawable;
	}

	@Override
	public void onBind() {
		// Requests for the previous keys are cancelled and both icons cleared first, so a recycled
		// card neither shows nor receives the old item's icons.
		imageLoader.cancel(primaryIconKey, this);
		imageLoader.cancel(secondaryIconKey, this);

		setOfficialIcon((Drawable) null);
		setHdIcon((Drawable) null);

		this.primaryIconKey = this.getPrimaryIconKey();
		this.secondaryIconKey = this.getSecondaryIconKey();

		imageLoader.load(primaryIconKey, this);
		imageLoader.load(secondaryIconKey, this);
		super.onBind();
	}

	public Object getPrimaryIconKey() {
		String key = ((AppInfo) this.getData()).hasOfficialIconUrl() ? ((AppInfo) this
				.getData()).getOfficialIconUrl() : null;
		// An empty URL becomes null, so an empty key is never requested and never matches.
		return !"".equals(key) ? key : null;
	}

	public Object getSecondaryIconKey() {
		String key = ((AppInfo) this.getData()).hasHdIconUrl() ? ((AppInfo) this.getData())
				.getHdIconUrl()
				: null;
		return !"".equals(key) ? key : null;
	}

	@Override
	public Object getImageKey() {
		String key = ((AppInfo) this.getData()).getIconUrl();
		return "".equals(key) ? null : key;
	}

	@Override
	public void onUnbind() {
		// Only the two extra icon requests are cancelled here; the main icon is left to the
		// superclass.
		imageLoader.cancel(primaryIconKey, this);
		imageLoader.cancel(secondaryIconKey, this);
		super.onUnbind();
	}

	@Override
	public Drawable getIcon(Object key) {
		// Nothing is returned while isAvailable is false, which follows the settings store's
		// low-flow mode.
		if (!this.isAvailable()) {
			return null;
		}
		if (key != null
				&& (key.equals(this.getPrimaryIconKey()) || key
						.equals(this.getSecondaryIconKey()))) {
			// The extra icons are served from DrawableCache, where setIcon stores them.
			return DrawableCache.get(key);
		}
		return super.getIcon(key);
	}

	@Override
	public void setIcon(Object key, Drawable drawable) {
		// A loaded official icon goes to the official slot. A loaded HD icon takes the official
		// slot when there is no official key and the HD slot otherwise, so an app with only an HD
		// URL shows that icon as official.
		if (key != null && key.equals(this.getPrimaryIconKey())) {
			DrawableCache.put(key, drawable);
			DrawableCache.removeFromCache(drawable);
			this.setOfficialIcon(drawable);
		} else if (key != null && key.equals(this.getSecondaryIconKey())) {
			DrawableCache.put(key, drawable);
			DrawableCache.removeFromCache(drawable);
			if (this.getPrimaryIconKey() == null) {
				this.setOfficialIcon(drawable);
			} else {
				this.setHdIcon(drawable);
			}
		} else {
			super.setIcon(key, drawable);
		}
	}

	@Override
	public boolean hasIcon(Object key) {
		// Claims the two extra keys as its own, so they are handled here rather than by the
		// superclass.
		return (key != null && (key.equals(this.getPrimaryIconKey()) || key
				.equals(this.getSecondaryIconKey()))) ? true : super
				.hasIcon(key);
	}
}
