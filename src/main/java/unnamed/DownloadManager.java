/*
 * Keeps the store's download list in memory and drives each download from request to install.
 * Tasks sit in an ordered list plus an id map under cacheLock. Edits are first applied to the
 * cache as pending changes, then committed after the database write, often on a TaskStarter
 * runnable. A bounded set of active ids limits concurrent transfers, and freeing a slot lets
 * startNextQueued promote the next state-2 task. Start requests pass checks for libraries,
 * signature, storage, network and space; completion callbacks validate or patch the file, persist
 * the state, notify listeners and may auto-install.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import anzhi.pad.R;
import anzhi.pad.app.DaemonService;
import anzhi.pad.ui.CheckSignatureDialog;

import com.priravan.market.util.BSDiff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager implements TaskStateListener, SettingListener {

	/**
	 * Singleton created lazily by getInstance; the Context passed on the first call is the one
	 * kept, and later contexts are ignored.
	 */
	private static DownloadManager instance;
	Context context;
	/**
	 * Kept ordered by DescendingTaskComparator whenever tasks are inserted or re-sorted with the
	 * sorted or resort options.
	 */
	private List downloadInfos = null;// /< 下载信息列表
	/**
	 * Maps task id to the same task objects held in downloadInfos. A pre-deleted task stays here
	 * until its delete is committed, so id lookups still find it.
	 */
	private Map cacheById = null;
	/**
	 * Tasks pre-inserted into the cache whose database insert is not yet committed; isSynced
	 * treats membership in any of the three pending sets as an outstanding change.
	 */
	private Set pendingAdd = null;
	private Set pendingUpdate = null;
	private Set pendingDelete = null;
	/**
	 * Flipped by beginStart and endStart so that only one caller at a time holds the starting
	 * role.
	 */
	private AtomicBoolean starting = new AtomicBoolean(false);
	/**
	 * Cleared whenever a start request is dropped (empty batch, network refusal, too little
	 * space); isPendingStart exposes it.
	 */
	AtomicBoolean pendingStart = new AtomicBoolean(false);
	/**
	 * Ids of tasks whose state is not 5. It is filled on reload and by notifyDownloadAdded and
	 * shrunk when a task reaches state 5 or is removed; its size is the value count listeners
	 * receive.
	 */
	private Set completedIds = new HashSet();
	/**
	 * One ReentrantLock per task id, created on first use by lockApp; entries are never removed
	 * from the map.
	 */
	private Map appLocks = new HashMap();
	private List idListeners;
	private List downloadListeners;
	private List countListeners;
	/**
	 * False until reload has read the data store once; resetCache sets it back so that the next
	 * read reloads.
	 */
	private Boolean loaded;
	/**
	 * Monitor shared by reload and the cache edit methods for downloadInfos, cacheById and the
	 * pending sets.
	 */
	private final Object cacheLock = new Object();
	/**
	 * Ids currently holding a transfer slot, guarded by its own monitor; addActive adds an id only
	 * while the size is below maxConcurrent.
	 */
	List activeIds;
	List queue;
	/**
	 * Read once at construction; changes to the related setting go through onSettingChanged on a
	 * background task.
	 */
	int maxConcurrent;

	/**
	 * Registers itself as a settings listener so that changes to the concurrency setting reach
	 * onSettingChanged. The collections start small (capacity 5) and grow as needed.
	 */
	private DownloadManager(Context context) {
		this.context = context;
		this.loaded = Boolean.valueOf(false);
		this.downloadInfos = new Vector(5);
		this.cacheById = new Hashtable(5);
		this.pendingAdd = new HashSet(5);
		this.pendingUpdate = new HashSet(5);
		this.pendingDelete = new HashSet(5);
		this.countListeners = new LinkedList();
		this.downloadListeners = new LinkedList();
		this.idListeners = new LinkedList();
		this.activeIds = new ArrayList(5);
		this.queue = new ArrayList();
		SettingsStore ins = SettingsStore.getInstance(this.context);
		this.maxConcurrent = ins.getDownloadTaskMaxCount();
		ins.addListener(this);
	}

	public List getQueue() {
		return this.queue;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create exactly one instance.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * Per-task lock held by onRemoved while it handles a finished transfer; the map monitor covers
	 * only the lookup and the creation of the lock.
	 */
	public void lockApp(long id) {
		ReentrantLock reentrantLock;
		synchronized (appLocks) {
			reentrantLock = (ReentrantLock) appLocks.get(Long
					.valueOf(id));
			if (reentrantLock == null) {
				reentrantLock = new ReentrantLock();
				appLocks.put(Long.valueOf(id), reentrantLock);
			}
		}
		// Lock outside the map monitor so other ids are not blocked while waiting
		reentrantLock.lock();
	}

	/**
	 * Does nothing when no lock exists for the id. ReentrantLock.unlock throws
	 * IllegalMonitorStateException if the calling thread does not hold the lock, so calls must
	 * pair with lockApp on the same thread.
	 */
	public void unlockApp(long id) {
		synchronized (appLocks) {
			ReentrantLock reentrantLock = (ReentrantLock) appLocks.get(Long
					.valueOf(id));
			if (reentrantLock != null) {
				reentrantLock.unlock();
			}
		}
	}

	/**
	 * Returns true only for the caller that flips the flag from false to true; a second call
	 * before endStart returns false.
	 */
	public boolean beginStart() {
		return !this.starting.getAndSet(true);
	}

	/**
	 * Returns true if the flag was set, which tells the caller whether a start was in progress.
	 */
	public boolean endStart() {
		return this.starting.getAndSet(false);
	}

	/**
	 * Loads the cache from the data store on first use or when forced. Tasks for which the
	 * installed-app cache reports isOlderThan on their package and version are dropped from the
	 * list, the map and the database, then completedIds is rebuilt and pushed to count listeners.
	 */
	private void reload(boolean force) {
		synchronized (this.cacheLock) {
			if ((!this.loaded.booleanValue()) || (force)) {
				// Clearing first means that a forced reload also discards pre-inserted tasks and
				// their pending markers.
				resetCache();
				DownloadDataStore dbInstance = DownloadDataStore
						.getInstance(context);
				// The loops below read whatever this call places into the list and map that were
				// just cleared.
				dbInstance.save(this.downloadInfos, this.cacheById, null);
				InstalledAppCache appCacheInstance = InstalledAppCache
						.getInstance(this.context);
				ArrayList toRemove = new ArrayList(this.downloadInfos.size());
				for (int i = 0; i < this.downloadInfos.size(); i++) {
					DownloadTask task = (DownloadTask) this.downloadInfos
							.get(i);
					if (task == null)
						continue;
					if (appCacheInstance.isOlderThan(
							task.getPackageName(),
							task.getVersionCode())) {
						toRemove.add(Long.valueOf(task.getId()));
						// Removing by index shifts later elements left, so i is stepped back to
						// revisit the element that now sits at this index.
						this.downloadInfos.remove(i);
						this.cacheById.remove(Long.valueOf(task
								.getId()));
						Logger.info("Remove installed dInfo "
								+ task.getId() + ", "
								+ task.getPackageName() + "["
								+ task.getVersionCode() + "]" + ", "
								+ task.getStatus());
						i--;
					} else {
						Logger.info("ADD| " + task.getId()
								+ ", " + task.getPackageName() + "["
								+ task.getVersionCode() + "]" + ", "
								+ task.getStatus());
					}
				}
				// Removed ids are deleted from the database in one call after the scan, keyed by
				// the aid column.
				dbInstance.deleteAllByAid("aid", toRemove);
				for (int j = 0; j < this.downloadInfos.size(); j++) {
					DownloadTask task = (DownloadTask) this.downloadInfos
							.get(j);
					if (task == null)
						continue;
					Logger.info("ADD| " + task.getId()
							+ ", " + task.getPackageName() + "["
							+ task.getVersionCode() + "]"
							+ ", " + task.getStatus());
					// Every remaining task not in state 5 (the state countFinished counts) goes
					// into completedIds, so its size is the number of tasks not yet in state 5.
					if (task.getStatus() != 5) {
						completedIds.add(Long.valueOf(task
								.getId()));
					}
				}
				this.loaded = Boolean.valueOf(true);
				notifyCount(completedIds.size());
			}

		}

	}

	/**
	 * Empties every cache structure and clears the loaded flag; reload calls it only while holding
	 * cacheLock.
	 */
	private void resetCache() {
		this.loaded = Boolean.valueOf(false);
		this.downloadInfos.clear();
		this.cacheById.clear();
		this.pendingAdd.clear();
		this.pendingUpdate.clear();
		this.pendingDelete.clear();
		this.completedIds.clear();
	}

	/**
	 * A task is synced when no uncommitted add, update or delete is recorded for it; membership
	 * uses the task's equals and hashCode.
	 */
	private boolean isSynced(DownloadTask downloadInfo) {
		return (!this.pendingAdd.contains(downloadInfo))
				&& (!this.pendingUpdate.contains(downloadInfo))
				&& (!this.pendingDelete.contains(downloadInfo));
	}

	final DownloadDataStore getDatabase() {
		return DownloadDataStore.getInstance(this.context);
	}

	/**
	 * Pre-inserts a task in sorted position; it returns false without inserting when a task with
	 * the same id is already cached.
	 */
	private boolean insertCache(DownloadTask downloadInfo) {
		return putCache(downloadInfo, true, false);
	}

	/**
	 * With committed true the database already holds the row: a cached task with the same id
	 * absorbs the new data through copyFrom and keeps its identity, otherwise the new object is
	 * added. With committed false the task is marked in pendingAdd and a duplicate id is rejected.
	 * sorted chooses between re-sorting the whole list and appending at the end.
	 */
	boolean putCache(DownloadTask downloadInfo, boolean sorted,
			boolean committed) {
		if (downloadInfo == null) {
			Logger.warn("DownloadInfo to add cannot be null!");
			return false;
		}
		synchronized (this.cacheLock) {
			DownloadTask cached = (DownloadTask) this.cacheById
					.get(Long.valueOf(downloadInfo.getId()));
			if (committed) {
				if (cached != null) {
					// Copying into the cached object rather than replacing it keeps the references
					// held by the list and by callers pointing at current data.
					cached.copyFrom(downloadInfo);
					this.pendingAdd.remove(cached);
				}
				if (sorted) {
					if (cached == null) {
						// contains guards against adding a second reference to an object that is
						// already in the list but missing from the map.
						if (!this.downloadInfos.contains(downloadInfo)) {
							this.downloadInfos.add(downloadInfo);
							Collections.sort(this.downloadInfos,
									new DescendingTaskComparator());
						}
						this.cacheById.put(Long.valueOf(downloadInfo.getId()),
								downloadInfo);
					} else {
						// After this reassignment the log below reports the cached object's
						// fields.
						downloadInfo = cached;
					}
				} else if (cached == null) {
					this.downloadInfos.add(downloadInfo);
					this.cacheById.put(Long.valueOf(downloadInfo.getId()),
							downloadInfo);
				} else {
					downloadInfo = cached;
				}
				Logger.info("Cache data inserted, appId="
						+ downloadInfo.getId() + ", packageName="
						+ downloadInfo.getPackageName() + ", state="
						+ downloadInfo.getStatus());
				return true;
			}
			// Pre-inserting an id that is already cached is refused, so a second entry for the
			// same id cannot be queued.
			if (cached != null) {
				Logger.warn("DownloadInfo to add already in cache!");
				return false;
			}
			this.pendingAdd.add(downloadInfo);
			if (sorted) {
				if (cached == null) {
					if (!this.downloadInfos.contains(downloadInfo)) {
						this.downloadInfos.add(downloadInfo);
						Collections.sort(this.downloadInfos,
								new DescendingTaskComparator());
					}
					this.cacheById.put(Long.valueOf(downloadInfo.getId()),
							downloadInfo);
				} else {
					downloadInfo = cached;
				}
			} else if (cached == null) {
				this.downloadInfos.add(downloadInfo);
				this.cacheById.put(Long.valueOf(downloadInfo.getId()),
						downloadInfo);
			} else {
				downloadInfo = cached;
			}

			Logger.info("Cache data pre-inserted, appId="
					+ downloadInfo.getId() + ", packageName="
					+ downloadInfo.getPackageName() + ", state="
					+ downloadInfo.getStatus());
			return true;
		}

	}

	/**
	 * Looks up the task by id and delegates to deleteCache; a missing id is logged and returns
	 * false.
	 */
	private boolean deleteCacheById(long id, boolean committed) {
		DownloadTask task = (DownloadTask) this.cacheById.get(Long
				.valueOf(id));
		if (task == null) {
			Logger.error("DownloadInfo not found in cache!");
			return false;
		}
		return deleteCache(task, committed);
	}

	/**
	 * committed true removes the task everywhere, including its pending-delete marker. committed
	 * false pre-deletes: the task leaves the ordered list but stays in cacheById and in
	 * pendingDelete until the committed call.
	 */
	boolean deleteCache(DownloadTask downloadInfo, boolean committed) {
		if (downloadInfo == null) {
			Logger.warn("DownloadInfo to delete cannot be null!");
			return false;
		}
		synchronized (this.cacheLock) {
			if (committed) {
				this.pendingDelete.remove(downloadInfo);
				this.downloadInfos.remove(downloadInfo);
				this.cacheById.remove(Long.valueOf(downloadInfo.getId()));
				Logger.info("Cache data deleted, appId="
						+ downloadInfo.getId() + ", packageName="
						+ downloadInfo.getPackageName() + ", state="
						+ downloadInfo.getStatus());
				return true;
			}
			// A task with an outstanding pending change is dropped from the list, the map and
			// pendingAdd at once, and false tells the caller that no pre-delete was recorded.
			if (!isSynced(downloadInfo)) {
				Logger.error("Cannot delete a downloadInfo that is still not synchronized.");
				this.downloadInfos.remove(downloadInfo);
				this.cacheById.remove(Long.valueOf(downloadInfo.getId()));
				this.pendingAdd.remove(downloadInfo);
				return false;
			}
			this.pendingDelete.add(downloadInfo);
			this.downloadInfos.remove(downloadInfo);
			Logger.info("Cache data pre-deleted, appId="
					+ downloadInfo.getId() + ", packageName="
					+ downloadInfo.getPackageName() + ", state="
					+ downloadInfo.getStatus());
		}
		return true;
	}

	/**
	 * Sets the new state and optionally moves the task to its sorted position. A pre-update
	 * (committed false) is refused for unsynced tasks and marks pendingUpdate; the committed call
	 * clears that marker.
	 */
	boolean updateCache(DownloadTask downloadInfo, int newState,
			boolean resort, boolean committed) {
		if (downloadInfo == null) {
			Logger.warn("DownloadInfo to update cannot be null!");
			return false;
		}
		synchronized (this.cacheLock) {
			if (committed) {
				this.pendingUpdate.remove(downloadInfo);
			} else {
				if (!isSynced(downloadInfo)) {
					Logger.error("Cannot update a downloadInfo that is still not synchronized.");
					return false;
				}
				this.pendingUpdate.add(downloadInfo);
			}
			// Without resort, or when the state does not change, the list position is kept;
			// otherwise the task is taken out and put back at its sorted position.
			if ((!resort) || (downloadInfo.getStatus() == newState)) {
				downloadInfo.setStatus(newState);
			} else {
				downloadInfo.setStatus(newState);
				this.downloadInfos.remove(downloadInfo);
				// The binary search is valid only because the list is kept sorted by the same
				// comparator, and the task is removed first so that it cannot match itself.
				int i = Collections.binarySearch(this.downloadInfos, downloadInfo,
						new DescendingTaskComparator());
				// binarySearch returns -(insertion point) - 1 when no equal element exists, so -3
				// puts the task at index 2. When an equal element is found at i, the task goes
				// right after it at i + 1.
				if (i < 0)
					this.downloadInfos.add(-i - 1, downloadInfo);
				else {
					this.downloadInfos.add(i + 1, downloadInfo);
				}
			}
			if (committed)
				Logger.info("Cache data updated, appId="
						+ downloadInfo.getId() + ", packageName="
						+ downloadInfo.getPackageName() + ", state="
						+ downloadInfo.getStatus());
			else {
				Logger.info("Cache data pre-updated, appId="
						+ downloadInfo.getId() + ", packageName="
						+ downloadInfo.getPackageName() + ", state="
						+ downloadInfo.getStatus());
			}
			return true;
		}
	}

	/**
	 * Sets the task's cancelled flag and tells id listeners: setting the flag sends onDone,
	 * clearing it sends onDoneWithFlag with the outcome. Listeners are notified even when the id
	 * is not cached.
	 */
	private void setFlagAndNotify(long id, boolean flagged,
			boolean succeeded) {
		DownloadTask task = (DownloadTask) this.cacheById.get(Long
				.valueOf(id));
		if (task == null)
			Logger.error("DownloadInfo not found in cache!");
		else
			task.setCancelled(flagged);
		if (flagged) {
			notifyIdAdded(id);
		} else {
			notifyIdFlag(id, succeeded);
		}
	}

	/**
	 * Clears the cancelled flag and sends onFailed to id listeners, even for an unknown id.
	 */
	public void clearFlag(long id) {
		DownloadTask task = (DownloadTask) this.cacheById.get(Long
				.valueOf(id));
		if (task == null) {
			Logger.error("DownloadInfo not found in cache!");
		} else {
			task.setCancelled(false);
		}
		notifyIdRemoved(id);
	}

	/**
	 * Returns false both for an unknown id and for a task whose flag is clear.
	 */
	public boolean isFlagged(long id) {
		DownloadTask task = (DownloadTask) this.cacheById.get(Long
				.valueOf(id));
		if (task == null) {
			Logger.error("DownloadInfo not found in cache!");
		} else {
			return task.isCancelled();
		}
		return false;
	}

	/**
	 * Triggers the first load if needed and returns a new list, so callers can change or iterate
	 * it without touching the cache.
	 */
	public List getAllDownloads() {
		reload(false);
		return new ArrayList(this.downloadInfos);
	}

	/**
	 * The count includes pre-inserted tasks but not pre-deleted ones, since a pre-delete removes
	 * the task from the ordered list only.
	 */
	public int getCount() {
		reload(false);
		return this.downloadInfos.size();
	}

	/**
	 * Reads the id map, which still holds pre-deleted tasks until their delete is committed.
	 */
	public DownloadTask getDownloadInfo(long id) {
		reload(false);
		DownloadTask task = (DownloadTask) this.cacheById.get(Long
				.valueOf(id));
		return task;
	}

	/**
	 * Queries the data store directly rather than the cache, limited to one row. Single quotes in
	 * the package name are doubled for the SQL literal; a null name is appended as the text null
	 * inside the quotes.
	 */
	public DownloadTask findByPackage(String packageName, int versionCode) {
		DownloadDataStore dbInstance = DownloadDataStore.getInstance(this.context);
		StringBuilder sql = new StringBuilder();
		sql.append("package_name='")
				.append(packageName == null ? null : packageName.replace("'", "''"))
				.append("'");
		sql.append(" AND ");
		sql.append("version_code=").append(versionCode);
		List result = dbInstance.query(sql.toString(), null, null, null, 1);
		if ((result == null) || (result.size() == 0))
			return null;
		return (DownloadTask) result.get(0);
	}

	/**
	 * Returns the ids of cached tasks in state 1, in list order.
	 */
	public List getReadyIds() {
		List downloads = getAllDownloads();
		if (downloads == null)
			return null;
		LinkedList ids = new LinkedList();
		for (int i = 0; i < downloads.size(); i++) {
			DownloadTask task = (DownloadTask) downloads.get(i);
			if ((task == null) || (1 != task.getStatus()))
				continue;
			ids.add(Long.valueOf(task.getId()));
		}
		return ids;
	}

	public Integer getStateById(long id) {
		DownloadTask task = getDownloadInfo(id);
		return task == null ? null : Integer.valueOf(task
				.getStatus());
	}

	/**
	 * For segmented tasks the bytes outside the transfer count as done: fileSize 1000, remaining
	 * 400 and progress 100 give (1000 - 400 + 100) / 1000 = 0.7. Otherwise the result is progress
	 * / fileSize. The division is in float, so a zero file size yields NaN or Infinity rather than
	 * an exception; an unknown id yields 0.
	 */
	public float getProgress(long id) {
		DownloadTask task = getDownloadInfo(id);
		return task == null ? 0.0F : task.isSegmented() ? (float) (task
				.getFileSize() - task.getRemaining() + task.getProgress())
				/ task.getFileSize() : (float) task.getProgress()
				/ task.getFileSize();
	}

	/**
	 * The share of a segmented task that is not transferred: fileSize 1000 and remaining 400 give
	 * 0.6. Non-segmented or unknown tasks give 0.
	 */
	public float getDeltaProgress(long id) {
		DownloadTask task = getDownloadInfo(id);
		if ((task != null) && (task.isSegmented())) {
			return (float) (task.getFileSize() - task.getRemaining())
					/ task.getFileSize();
		}
		return 0.0F;
	}

	/**
	 * First link of the start chain: compatible items go straight to the signature check, and
	 * incompatible ones get a dialog that holds the same item and action.
	 */
	private void checkLibsThenStart(ActivityContext ctx, final AppInfo item,
			final Runnable action) {
		if (isCompatible(item)) {
			checkSignatureThenStart(ctx, item, action);
		} else {
			ctx.runIfAlive(new IncompatibleDialogRunnable(this, ctx, item, action));
		}
	}

	/**
	 * Asks for confirmation only when the item carries a checksum, the package is installed, and
	 * the installed signature is known and differs. A missing installed signature is read from the
	 * platform and stored on the InstalledApp for later calls.
	 */
	void checkSignatureThenStart(ActivityContext ctx, final AppInfo item,
			final Runnable action) {
		String signature = item.getChecksum();
		boolean isNeedConfirm = false;
		if ((!StringUtils.isEmpty(signature))) {
			InstalledApp installed = InstalledAppCache.getInstance(ctx).getApp(
					item.getPackageName());
			if (installed != null) {
				String curSignature = installed.getSignature();
				if (curSignature == null) {
					curSignature = HardwareInfo.getAppSignature(ctx,
							item.getPackageName());
					installed.setSourceDigest(curSignature);
				}
				if ((curSignature != null) && (!curSignature.equals(signature)))
					isNeedConfirm = true;
			}
		}
		if (!isNeedConfirm) {
			checkNetworkThenStart(ctx, item.getSize(), action);
			return;
		}
		ctx.runIfAlive(new SignatureMismatchDialog(this, ctx, item, action));
	}

	/**
	 * Shows a dialog when no SD card is available and the settings ask for a prompt; otherwise
	 * continues to the network and space check.
	 */
	void checkNetworkThenStart(final ActivityContext ctx, final int size,
			final Runnable action) {
		if ((!StoragePaths.isSdCardAvailable())
				&& (SettingsStore.getInstance(ctx).isSdcardPrompt()))
			ctx.runIfAlive(new NoSdcardDialog(this, ctx, size, action));
		else
			checkWifiAndSpace(ctx, size, action);
	}

	/**
	 * Last check before the action runs; each refusal shows a toast and clears pendingStart.
	 */
	void checkWifiAndSpace(ActivityContext ctx, int size, final Runnable run) {
		if (!isWifiOnlyBlocked()) {
			// Taken when isWifiOnlyBlocked returns false, that is when the connection is not wifi
			// and isKdww returns true.
			ctx.showToastOnActivity(R.string.toast_download_with_wifi_only, 0);
			this.pendingStart.set(false);
			return;
		}
		if (!hasSpace(size)) {
			ctx.showToastOnActivity(R.string.toast_download_space_not_enough, 0);
			this.pendingStart.set(false);
			return;
		}
		run.run();
	}

	/**
	 * Uses the SD card's free space when a card is available, else the cache directory's. A
	 * free-space value of -1 counts as no space, and the free space must be strictly larger than
	 * size.
	 */
	public boolean hasSpace(long size) {
		long freeSpace;
		if (StoragePaths.isSdCardAvailable())
			freeSpace = StoragePaths.getSdCardFreeSpace();
		else {
			freeSpace = StoragePaths.getCacheFreeSpace(this.context);
		}
		return (freeSpace != -1L) && (freeSpace > size);
	}

	/**
	 * Returns true when the connection is wifi or isKdww is false; checkWifiAndSpace goes on only
	 * when this is true.
	 */
	public boolean isWifiOnlyBlocked() {
		if (ConfigManager2.getInstance(this.context).isWifi())
			return true;
		SettingsStore settingsStore = SettingsStore.getInstance(this.context);
		return !settingsStore.isKdww();
	}

	/**
	 * One hard-coded package is always reported incompatible. Otherwise every non-empty library
	 * the item declares must be in the system library list; if either list is null the item counts
	 * as compatible.
	 */
	public boolean isCompatible(AppInfo item) {
		boolean compatible;
		if (item.getPackageName().equals("com.google.android.gm")) {
			compatible = false;
		} else {
			List systemLibraries = HardwareInfo.getSystemLibraries(this.context);
			List needLibraries = item.getLibraries();
			if ((needLibraries == null) || (systemLibraries == null)) {
				return true;
			}
			Iterator iter = needLibraries.iterator();
			while (iter.hasNext()) {
				String lib = (String) iter.next();
				if ((!"".equals(lib)) && (!systemLibraries.contains(lib))) {
					Logger.verbose("usesLib:" + lib);
					compatible = false;
					return compatible;
				}
			}

			compatible = true;

		}
		return compatible;
	}

	/**
	 * Reads under the activeIds monitor, the same one that addActive and removeActive use.
	 */
	public int getActiveCount() {
		synchronized (this.activeIds) {
			return this.activeIds.size();
		}
	}

	/**
	 * Returns 0 if already active, 1 if added, -1 if the concurrency limit is reached.
	 */
	int addActive(long id) {
		// The membership check, the limit check and the add happen in one monitor block, so two
		// threads cannot both take the last slot.
		synchronized (this.activeIds) {
			if (this.activeIds.contains(Long.valueOf(id))) {
				return 0;
			}
			if (this.activeIds.size() < this.maxConcurrent) {
				this.activeIds.add(Long.valueOf(id));
				Logger.debug("Download added, now " + this.activeIds.size());
				return 1;
			}
			return -1;
		}
	}

	/**
	 * Returns 1 if the id held a slot, else 0; callers in this class follow it with
	 * startNextQueued to fill the freed slot.
	 */
	int removeActive(long id) {
		synchronized (this.activeIds) {
			if (this.activeIds.remove(Long.valueOf(id))) {
				Logger.debug("Download removed, now " + this.activeIds.size());
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Returns how many of the given ids were released; ids without a slot are skipped.
	 */
	int removeActiveIds(long[] ids) {
		int i = 0;
		synchronized (this.activeIds) {
			for (long id : ids) {
				if (this.activeIds.remove(Long.valueOf(id))) {
					i++;
				}
			}
			Logger.error("Downloads removed, now " + this.activeIds.size());
			return i;
		}
	}

	public boolean isPendingStart() {
		return this.pendingStart.get();
	}

	public void download(ActivityContext activityContext,
			AppInfo item) {
		downloadWithCallbacks(activityContext, item, null, null, false);
	}

	/**
	 * Picks the path by the cached state of the item's id. No cached task starts a new download
	 * through the full check chain, state 3 goes to startDownloadById, state 4 goes to startById,
	 * and any other state only reports the id back through idCallback.
	 */
	public void downloadWithCallbacks(
			final ActivityContext ctx, final AppInfo item,
			IdCallback idCallback, NameHolder nameHolder, boolean isInternal) {
		if (item == null) {
			return;
		}
		item.setChecksum(NavigationPath.getPath());
		DownloadTask cur = DownloadTask.fromItem(item);
		DownloadTask dbTask = getDownloadInfo(cur.getId());
		Integer status = dbTask == null ? null : Integer.valueOf(dbTask.getStatus());

		if (status == null) {
			downloadWithListener(ctx, item, idCallback, isInternal);
			return;
		}
		if (3 == status.intValue()) {
			startDownloadById(ctx, item.getId(), idCallback, nameHolder);
			return;
		}
		if (4 == status.intValue()) {
			startById(ctx, item.getId(), idCallback, nameHolder);
			return;
		}
		if (idCallback != null) {
			idCallback.onId(item.getId());
		}
		Logger.info("Ignore " + cur.getPackageName() + " in download, state=" + status);
	}

	/**
	 * Sorts the items by cached state: uncached items are collected for a new start, state 3 tasks
	 * for resume and state 4 tasks for restart, and any other state is logged and skipped. A null
	 * or empty list clears pendingStart.
	 */
	public void batchDownload(final ActivityContext ctx, List<AppInfo> items) {
		if (items == null)
			this.pendingStart.set(false);
		else {
			int size = items.size();
			if (size == 0)
				this.pendingStart.set(false);
			else {
				List<AppInfo> readyAppInfos = new ArrayList(size);
				List compatibleAppInfos = new ArrayList(size);
				List resumeIds = new ArrayList(size);
				List startIds = new ArrayList(size);
				int incompatibleCount = 0;
				for (final AppInfo item : items) {
					if (item == null)
						continue;
					item.setChecksum(NavigationPath.getPath());
					DownloadTask task = DownloadTask.fromItem(item);
					DownloadTask dbTask = getDownloadInfo(task
							.getId());
					Integer status = dbTask == null ? null : Integer.valueOf(dbTask.getStatus());
					if (status == null) {
						if (isCompatible(item))
							compatibleAppInfos.add(item);
						else {
							incompatibleCount++;
						}
						// Every uncached item goes into readyAppInfos, compatible or not, while
						// compatibleAppInfos holds only the compatible ones; the dialog gives the
						// first list to the "still download" button and the second to "ignore".
						readyAppInfos.add(item);
					} else if (3 == status.intValue()) {
						resumeIds.add(dbTask);
					} else if (4 == status.intValue()) {
						startIds.add(dbTask);
					} else {
						Logger.info("Ignore " + task.getPackageName()
								+ " in batch download, state=" + status);
					}
				}
				if (incompatibleCount > 0) {
					BaseDialog dialog = new DialogBuilder(ctx).setTitleRes(
							R.string.dlg_msg_part_apps_incompatible).setPositiveRes(
							R.string.dlg_btn_still_download).setPositiveListener(
							new ResendConfirmClickListener(this, ctx, readyAppInfos,
									resumeIds, startIds)).setNeutralVisible(true)
							.setNeutralRes(R.string.ignore).setNeutralListener(
									new DeleteConfirmClickListener(this, ctx,
											compatibleAppInfos, resumeIds, startIds))
							.setNegativeListener(new ProgressCancelClickListener(this))
							.getDialog();
					dialog.setOnCancelListener(new ProgressCancelListener(this));
					// The dialog's listeners and cancel handlers take over from here, so this call
					// returns without starting anything.
					ctx.showDialog(6, dialog);
					return;
				}
				startBatch(ctx, readyAppInfos, resumeIds, startIds);
			}
		}
	}

	/**
	 * Splits the ready items by signature check, then runs one network and space check for the
	 * whole batch. sources sums the sizes of all ready items and targetState only those whose
	 * signature matches: sizes 10, 20 and 30 with the second mismatching give sources 60,
	 * targetState 40 and unmatchedSignature 1.
	 */
	void startBatch(final ActivityContext ctx,
			List<AppInfo> readyAppInfos, List resumeIds, List startIds) {
		int sources = 0;
		int unmatchedSignature = 0;
		int targetState = 0;
		List<AppInfo> updateAppInfos = new ArrayList(readyAppInfos.size());
		for (final AppInfo item : readyAppInfos) {
			String signature = item.getChecksum();
			boolean isNeedConfirm = false;
			if (!StringUtils.isEmpty(signature)) {
				InstalledApp installed = InstalledAppCache.getInstance(ctx).getApp(
						item.getPackageName());
				if (installed != null) {
					String curSignature = installed.getSignature();
					if (curSignature == null) {
						curSignature = HardwareInfo.getAppSignature(ctx,
								item.getPackageName());
					}
					if ((curSignature != null) && (!curSignature.equals(signature)))
						isNeedConfirm = true;
				}
			}
			if (isNeedConfirm)
				unmatchedSignature++;
			else {
				targetState += item.getSize();
				updateAppInfos.add(item);
			}
			sources += item.getSize();
		}
		// refreshTask covers every ready item, while refreshList covers only the items whose
		// signature matches, so the neutral button starts the batch without the mismatched apps.
		Runnable refreshTask = new RefreshTask(this, readyAppInfos, resumeIds,
				startIds);
		Runnable refreshList = new ListRefreshRunnable(this, updateAppInfos,
				resumeIds, startIds);
		if (unmatchedSignature == 0) {
			checkNetworkThenStart(ctx, sources, refreshTask);
		} else {
			DialogBuilder builder = new DialogBuilder(ctx).setMessage(
					ctx.getFormattedString(
							R.string.dlg_msg_part_apps_signature_unmatch,
							new Object[] { Integer.valueOf(unmatchedSignature) }))
					.setPositiveRes(R.string.dlg_btn_still_download)
					.setPositiveListener(
							new RetryClickListener(this, ctx, sources, refreshTask));
			builder.setNegativeListener(new DismissClickListener(this));
			if (unmatchedSignature > 0) {
				builder.setNeutralVisible(true).setNeutralRes(
						R.string.dlg_btn_ignore).setNeutralListener(
						new ConfirmClickListener(this, ctx, targetState, refreshList));
			}
			BaseDialog dialog = builder.getDialog();
			dialog.setOnCancelListener(new DialogCancelListener(this));
			ctx.showDialog(7, dialog);
		}
	}

	/**
	 * Returns false for null, for an id that is already cached, or for an id that already holds a
	 * slot. A free slot gives state 1, a full one (addActive returns -1) gives state 2 so the task
	 * waits. The task is pre-inserted, and the rest of the work runs on a background runnable.
	 */
	public boolean addDownload(AppInfo appInfo, boolean flag) {
		if (appInfo == null || getDownloadInfo(appInfo.getId()) != null) {
			return false;
		}
		int queueResult = addActive(appInfo.getId());
		if (queueResult == 0) {
			return false;
		}
		boolean shouldQueue = queueResult != 1;
		DownloadTask task = DownloadTask.fromItem(appInfo);
		InstalledAppCache cache = InstalledAppCache.getInstance(context);
		AppTask appTask = cache.getUpdateItem(appInfo.getPackageName());

		// When the installed-app cache offers a segmented update for the same app id, the task
		// takes its delta URL, alternate URL and segment size, and the delta checksum is stored
		// through setNote.
		if (appTask != null && appTask.getAppId() == appInfo.getId()
				&& appTask.isSegmented()) {
			task.setUrl(appTask.getDeltaUrl());
			task.setSegmented(appTask.isSegmented());
			task.setAlternateUrl(appTask.getDeltaAlternateUrl());
			task.setSegmentSize(appTask.getDeltaSegmentSize());
			task.setNote(appTask.getDeltaChecksum());
			Logger.warn("set delta info to download! " + appInfo.getPackageName());
		}

		// setTotalSize receives the current time in milliseconds here, not a byte count.
		task.setTotalSize(System.currentTimeMillis());
		if (shouldQueue) {
			task.setStatus(2);
		} else {
			task.setStatus(1);
		}

		insertCache(task);
		TaskStarter.execute(new ToggleDownloadRunnable(this, task, shouldQueue, flag));
		return true;
	}

	/**
	 * Returns how many items were accepted; null items and ids already cached or active are not
	 * counted.
	 */
	public int addDownloads(List<AppInfo> items) {
		int addedCount = 0;
		if (items == null) {
			return 0;
		}
		for (AppInfo item : items) {
			if (addDownload(item, false)) {
				addedCount++;
			}
		}
		return addedCount;
	}

	/**
	 * Entry point for one new download: runs the full check chain, starting with the library
	 * check, around a CallbackRunnable.
	 */
	public void downloadWithListener(ActivityContext activityContext,
			final AppInfo appInfo, IdCallback idCallback, boolean flag) {
		if (appInfo == null) {
			return;
		}
		checkLibsThenStart(activityContext, appInfo, new CallbackRunnable(this,
				idCallback, appInfo, flag));
	}

	/**
	 * Returns true only when the current APN type is CMWAP, CTWAP or UNIWAP; a disconnected device
	 * has no APN and gives false.
	 */
	private synchronized boolean isProxyNetwork() {
		ApnInfo apnInfo = null;
		ConfigManager2 configManager = ConfigManager2.getInstance(this.context);
		if (configManager.isConnected()) {
			apnInfo = configManager.getCurrentApn();
		}
		if (apnInfo == null) {
			return false;
		}
		// A mobile APN with an empty name leads to a second read of the current APN before the
		// type test.
		if ((apnInfo.getType() != ApnType.WIFI)
				&& (apnInfo.getType() != ApnType.OTHER)
				&& (apnInfo.getType() != ApnType.NONE)
				&& ((apnInfo.getApn() == null) || (apnInfo.getApn()
						.equals("")))) {
			apnInfo = ConfigManager2.getInstance(this.context)
					.getCurrentApn();
		}
		if ((apnInfo == null)
				|| ((apnInfo.getType() != ApnType.CMWAP)
						&& (apnInfo.getType() != ApnType.CTWAP) && (apnInfo
						.getType() != ApnType.UNIWAP))) {
			return false;
		}
		return true;
	}

	/**
	 * The task is the response target of the segment URL request, and only a result of 200 is
	 * written back with updateTask. The HTTP status code is returned to the caller.
	 */
	public int fetchUrl(DownloadTask task) {
		ReqMultipartUrlRequest request = new ReqMultipartUrlRequest(this.context);
		request.setPath(task.getSourceId());
		request.setParams(
				Long.valueOf(task.getId()), task.getPackageName(),
				Integer.valueOf(task.getFileSize()), task.getUrl(),
				Integer.valueOf(task.getPendingSegment())).setResponseParams(task);
		int returnCode = request.execute();
		if (returnCode == 200)
			getDatabase().updateTask(task, false);
		return returnCode;
	}

	/**
	 * Starts with autoConfirm false, so a direct network with a known URL registers the task
	 * instead of requesting a URL at once.
	 */
	void startTask(DownloadTask task, boolean flag) {
		startTaskInternal(task, flag, false);
	}

	/**
	 * If a matching apk is already present the task goes straight to state 5 and may auto-install.
	 * Otherwise flag true takes the new-download path (create the file, get a URL, insert the row)
	 * and false the resume path (recreate a missing file, wait for the registry, fetch missing
	 * URLs, update the row). Both paths end by starting DaemonService, and any failure sets state
	 * 4, releases the slot and starts the next queued task.
	 */
	void startTaskInternal(DownloadTask task, boolean flag,
			boolean autoConfirm) {
		if (!isApkDownloaded(task)) {
			if (flag) {
				// A file that cannot be created in either directory fails the task at once, before
				// any network request.
				if (!ensureApkFile(task)) {
					task.setStatus(4);
					if (getDatabase().updateTaskState(task, true) >= 1) {
						updateCache(task, 4, true, true);
						notifyIdsState(new long[] {task
								.getId() }, 4);
					}
					ActivityContext.showToast(R.string.toast_create_error, 1);
					String errorMsg = this.context
							.getString(R.string.toast_create_error);
					task.addError(errorMsg, ConfigManager2.getInstance(this.context)
							.getCurrentApn());
					removeActive(task.getId());
					notifyStateChanged(task);
					startNextQueued();
					return;
				}
				// A URL step is needed when the id is non-negative or either URL is empty; only a
				// negative id with both URLs set skips it.
				if ((task.getId() >= 0L)
						|| (TextUtils.isEmpty(task.getUrl()))
						|| (TextUtils.isEmpty(task.getUrlString()))) {
					// With no auto-confirm, a direct network and a known URL, the task is
					// registered with DownloadTaskRegistry; the resume path later sleeps while the
					// registry still holds this id.
					if ((!autoConfirm) && (!isProxyNetwork())
							&& (!StringUtils.isEmpty(task.getUrl()))) {
						DownloadTaskRegistry.getInstance(this.context).register(task);
					} else {
						boolean hasOlderVersion = InstalledAppCache.getInstance(
								this.context).isOlderThan(task.getPackageName(),
								task.getVersionCode());
						ReqDownloadRequest request = new ReqDownloadRequest(
								this.context, task.getExtraInfo());
						request.setPath(task.getSourceId());
						InstalledApp installedApp = null;
						if (ConfigManager.getInstance(this.context).isDeltaAllowed(
								task.getId())) {
							installedApp = InstalledAppCache.getInstance(this.context)
									.getApp(task.getPackageName());
						}
						// The last parameter is 0 on this new-download path and 1 on the resume
						// path below; the second is 1 when isOlderThan holds for the package and
						// version.
						int result = request.setParams(task,
								Integer.valueOf(hasOlderVersion ? 1 : 0),
								installedApp, Integer.valueOf(task.getPendingSegment()),
								Integer.valueOf(0)).setResponseParams(task).execute();
						if (result != 200) {
							task.setUrl("");
							task.setUrlString("");
							task.setStatus(4);
							if (getDatabase().insertTask(task, true) >= 1) {
								updateCache(task, 4, true, true);
								notifyIdsState(
										new long[] { task.getId() }, 4);
							}
							// HTTP 404 and 410 get the message that the app was removed; any other
							// code other than 200 gets the no-URL message.
							if ((result == 410) || (result == 404)) {
								ActivityContext.showToast(
										R.string.toast_software_removed_can_not_download,
										1);
								task.addErrorEntry(
										result,
										this.context
												.getString(R.string.toast_software_removed_can_not_download),
										"", ConfigManager2.getInstance(this.context)
												.getCurrentApn());
							} else {
								ActivityContext.showToast(R.string.toast_no_url, 1);
								task.addErrorEntry(result, this.context
										.getString(R.string.toast_no_url), "",
										ConfigManager2.getInstance(this.context)
												.getCurrentApn());
							}
							removeActive(task.getId());
							notifyStateChanged(task);
							startNextQueued();
							return;
						}
					}
				} else {
					Logger.info("download market app!");
				}

				// The row is inserted only after every check has passed, and DaemonService
				// receives the id as EXTRA_DOWNLOAD_APP_ID.
				getDatabase().insertTask(task, false);
				InstalledAppCache.getInstance(this.context).notifyRefreshListeners();
				Intent intent = new Intent(this.context, DaemonService.class);
				intent.putExtra("EXTRA_DOWNLOAD_APP_ID", task.getId());
				this.context.startService(intent);
				return;
			}
			// On this path the checksum field holds the partial file's path, which createApkFile
			// stored there.
			String apkPath = task.getChecksum();
			boolean isReDownloadRequired = false;
			// A missing partial file resets progress and creates a new one; when the new path
			// differs from the old one, for example after the fallback to the cache directory, the
			// row is inserted again rather than updated.
			if (!FileUtils.fileExists(apkPath)) {
				resetDownloadState(task, false);
				Logger.error("Apk " + task.getChecksum()
						+ " not found, reset download!");
				if (!ensureApkFile(task)) {
					task.setStatus(4);
					if (getDatabase().updateTaskState(task, true) >= 1) {
						updateCache(task, 4, true, true);
						notifyIdsState(new long[] {task
								.getId() }, 4);
					}
					ActivityContext.showToast(R.string.toast_create_error, 1);
					String msg = this.context.getString(R.string.toast_create_error);
					task.addError(msg, ConfigManager2.getInstance(this.context)
							.getCurrentApn());
					removeActive(task.getId());
					notifyStateChanged(task);
					startNextQueued();
					return;
				}
				if (!task.getChecksum().equals(apkPath))
					isReDownloadRequired = true;
			}
			// Blocks this thread in 500 ms steps until the registry no longer holds the task, so
			// the resume does not overlap a registration made on the new-download path. Interrupts
			// are swallowed and the wait goes on.
			while (DownloadTaskRegistry.getInstance(this.context).get(
					task.getId()) != null)
				try {
					Thread.sleep(500L);
					Logger.error("wait mutil url ");
				} catch (InterruptedException e) {
				}
			boolean needFetchUrl;
			if ((!StringUtils.isEmpty(task.getUrl()))
					&& (!StringUtils.isEmpty(task.getUrlString())))
				needFetchUrl = false;
			else {
				needFetchUrl = true;
			}
			if (needFetchUrl) {
				boolean hasOlderVersion = InstalledAppCache.getInstance(this.context)
						.isOlderThan(task.getPackageName(), task.getVersionCode());
				ReqDownloadRequest request = new ReqDownloadRequest(this.context,
						task.getExtraInfo());
				request.setPath(task.getSourceId());
				InstalledApp installedApp = null;
				if (ConfigManager.getInstance(this.context).isDeltaAllowed(
						task.getId())) {
					installedApp = InstalledAppCache.getInstance(this.context)
							.getApp(task.getPackageName());
				}
				int errorCode = request.setParams(task,
						Integer.valueOf(hasOlderVersion ? 1 : 0),
						installedApp, Integer.valueOf(task.getPendingSegment()),
						Integer.valueOf(1)).setResponseParams(task).execute();
				if (errorCode != 200) {
					// Clearing progress and URLs means the next attempt requests fresh URLs from
					// scratch.
					resetDownloadState(task, true);
					task.setStatus(4);
					// The row is inserted when the file path changed and updated otherwise,
					// matching the persistence choice made below.
					if ((isReDownloadRequired ? getDatabase().insertTask(task,
							true) : getDatabase().updateTask(task, true)) >= 1) {
						updateCache(task, 4, true, true);
						notifyIdsState(new long[] { task.getId() }, 4);
					}
					if ((errorCode == 410) || (errorCode == 404)) {
						ActivityContext.showToast(
								R.string.toast_software_removed_can_not_download, 1);
						task.addErrorEntry(
								errorCode,
								this.context
										.getString(R.string.toast_software_removed_can_not_download),
								"", ConfigManager2.getInstance(this.context)
										.getCurrentApn());
					} else {
						ActivityContext.showToast(R.string.toast_no_url, 1);
						task.addError(this.context
								.getString(R.string.toast_no_url),
								ConfigManager2.getInstance(this.context)
										.getCurrentApn());
					}
					removeActive(task.getId());
					notifyStateChanged(task);
					startNextQueued();
					return;
				}
			}
			// Persistence depends on what changed: fetched URLs need a full insert or update,
			// while a new file path with unchanged URLs only needs the state written.
			if (needFetchUrl) {
				if (isReDownloadRequired)
					getDatabase().insertTask(task, false);
				else
					getDatabase().updateTask(task, false);
			} else if (isReDownloadRequired)
				getDatabase().updateTaskState(task, false);
			InstalledAppCache.getInstance(this.context).notifyRefreshListeners();
			Intent intent = new Intent(this.context, DaemonService.class);
			intent.putExtra("EXTRA_DOWNLOAD_APP_ID", task.getId());
			this.context.startService(intent);
			return;
		}
		// Already-downloaded case: the row's state becomes 5 and apk_path is rewritten from the
		// checksum field; the cache and listeners follow only if a row was updated.
		if (getDatabase().update("aid=" + task.getId(),
				new String[] { "download_state", "apk_path" },
				new Object[] { Integer.valueOf(5), task.getChecksum(),
						task.getSourceId() }) >= 1) {
			updateCache(task, 5, true, true);
			notifyIdsState(new long[] { task.getId() }, 5);
		}
		removeActive(task.getId());
		startNextQueued();
		autoInstall(task);
	}

	/**
	 * Rewinds progress and page offset; a segment index of -1 is kept, any other becomes 0. With
	 * clearUrls, both URLs are emptied so the next start fetches them again.
	 */
	void resetDownloadState(DownloadTask task,
			boolean clearUrls) {
		task.setProgress(0);
		task.setPageOffset(0);
		if (task.getSegmentIndex() != -1) {
			task.setSegmentIndex(0);
		}
		if (clearUrls) {
			task.setUrl("");
			task.setUrlString("");
		}

	}

	/**
	 * Like resetDownloadState with clearUrls, and also turns off segmented mode, so the next
	 * attempt fetches the full file instead of the delta.
	 */
	void resetDownloadStateFull(DownloadTask task) {
		task.setProgress(0);
		task.setPageOffset(0);
		if (task.getSegmentIndex() != -1)
			task.setSegmentIndex(0);
		task.setUrl("");
		task.setUrlString("");
		task.setSegmented(false);
	}

	public String getApkPath(String pkg, long appId) {
		return getApkPathInDir(pkg, appId, false);
	}

	/**
	 * Builds dir + package + "_" + id + ".apk", creating the directory first and reporting a
	 * failure if mkdirs fails. The name is appended with no separator, so the directory path must
	 * end in one: package com.example.app and id 42 give dir + com.example.app_42.apk.
	 */
	public String getApkPathInDir(String pkg, long appId, boolean isCacheDir) {
		String fileName = "";
		if (isCacheDir) {
			fileName = StoragePaths.getAppCacheDirPath(this.context);
		} else {
			fileName = StoragePaths.getDownloadDir(this.context);
		}
		File file = new File(fileName);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				StoragePaths.reportStorageFailure(this.context, fileName);
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append(pkg);
		builder.append("_").append(appId);
		builder.append(".apk");
		fileName += builder.toString();
		Logger.debug("apk path " + fileName);
		return fileName;
	}

	/**
	 * The in-progress file is the apk path plus ".go"; finalizeApkPath later strips that suffix.
	 */
	public String getGoPath(String apkPath) {
		StringBuilder builder = new StringBuilder();
		builder.append(apkPath);
		builder.append(".go");
		return builder.toString();
	}

	/**
	 * Stores the .go path in the task's checksum field before creating the file, so the task
	 * points at the new path even if creation fails. Any existing file there is deleted first,
	 * discarding earlier partial data.
	 */
	private boolean createApkFile(DownloadTask task, boolean isCacheDir) {
		String path = getGoPath(getApkPathInDir(task.getPackageName(),
				task.getId(), isCacheDir));
		task.setChecksum(path);
		try {
			File file = new File(path);
			file.delete();
			boolean created = file.createNewFile();
			if (!created) {
				StoragePaths.reportStorageFailure(this.context,
						path);
			}
			Logger.debug("apk path " + path);
			return created;
		} catch (IOException e) {
			Logger.debugException(e);
			// The exception text is sent in a failure report request, and the method then returns
			// false.
			new MkdirFailureReportRequest(this.context)
					.setParams(new Object[] { e.toString() })
					.execute();
		}
		return false;
	}

	/**
	 * Tries the download directory first and falls back to the app cache directory only when the
	 * first path was on external storage.
	 */
	private boolean ensureApkFile(DownloadTask task) {
		boolean created = createApkFile(task, false);
		if ((!created) && (StoragePaths.isInExternalStorage(task.getChecksum()))) {
			created = createApkFile(task, true);
		}
		return created;
	}

	private boolean isApkDownloaded(DownloadTask task) {
		return checkDownloadedApk(task, null);
	}

	/**
	 * Checks whether a complete apk already sits at path, by default the final apk path. The file
	 * must exist, match the task's file size exactly, parse as an archive with the same package
	 * name and version code, and match the version name when the task has one. On a match
	 * supportsResume is set and the checksum field points at the file.
	 */
	private boolean checkDownloadedApk(DownloadTask task,
			String path) {
		if (task != null) {
			// Reset first, so any failed check leaves supportsResume false.
			task.setSupportsResume(false);
			long length = task.getFileSize();
			if (path == null) {
				path = getApkPath(task.getPackageName(),
						task.getId());
			}

			if (path == null)
				return false;
			File file = new File(path);
			Logger.verbose("Finding " + path + "[" + length + "B]");
			if ((file.exists()) && (file.isFile())
					&& (file.length() == length)) {
				PackageManager packageManager = this.context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
						path, 0);
				boolean matched = (packageInfo != null)
						&& (task.getPackageName() != null)
						&& (task.getPackageName().equals(packageInfo.packageName))
						&& (task.getVersionCode() == packageInfo.versionCode);
				if ((matched)
						&& (!StringUtils.isEmpty(task.getVersionName()))
						&& (!task.getVersionName().equals(packageInfo.versionName))) {
					matched = false;
				}
				if (matched) {
					Logger.verbose("Apk already downloaded on " + path);
					task.setSupportsResume(true);
					task.setChecksum(path);
					return true;
				}
			}
		}
		Logger.verbose("Apk not downloaded yet.");
		return false;
	}

	/**
	 * Deletes both the apk and its .go file: the non-short-circuit | runs the second deletion even
	 * when the first succeeds, and the result is true if either file was deleted.
	 */
	boolean deleteApkFiles(String path) {
		return (path == null ? false : FileUtils.deleteFile(path))
				| (getGoPath(path) == null ? false : FileUtils.deleteFile(getGoPath(path)));
	}

	/**
	 * Moves a state 4 task to 1 when a slot is free or to 2 when none is; an id that already holds
	 * a slot is left alone.
	 */
	private boolean retryFailed(final DownloadTask dbTask) {
		if ((dbTask == null) || (4 != dbTask.getStatus())) {
			return false;
		}
		int queueResult = addActive(dbTask.getId());
		if (queueResult == 0) {
			return false;
		}
		int state;
		boolean queued;
		if (queueResult == 1) {
			state = 1;
			queued = false;
		} else {
			state = 2;
			queued = true;
		}
		// The cache is pre-updated at once so readers see the new state before the background
		// runnable commits it.
		updateCache(dbTask, state, true, false);
		TaskStarter.execute(new DownloadStateRunnable(this, dbTask, state, queued));
		return true;
	}

	/**
	 * Batch form of retryFailed: tasks that got a slot and tasks that must wait go to one
	 * background runnable in separate lists, and the count covers both.
	 */
	int retryFailedList(List<DownloadTask> downloads) {
		if ((downloads == null) || (downloads.size() == 0))
			return 0;
		int count = 0;
		List running = new ArrayList(5);
		final List queued = new ArrayList(downloads.size());
		for (DownloadTask task : downloads) {
			if ((task == null) || (4 != task.getStatus()))
				continue;
			int queueResult = addActive(task.getId());
			if (queueResult == 0)
				continue;
			int state;
			if (queueResult == 1) {
				state = 1;
				running.add(task);
			} else {
				state = 2;
				queued.add(task);
			}
			updateCache(task, state, true, false);
			count++;
		}
		TaskStarter.execute(new BatchStateRunnable(this, running, queued));
		return count;
	}

	public void startById(ActivityContext ctx, long id) {
		startById(ctx, id, null, null);
	}

	/**
	 * Stamps the navigation path as the source id, then runs the storage, network and space checks
	 * with the segment size as the required space before the post-check runnable.
	 */
	public void startById(ActivityContext ctx, final long id, IdCallback idCallback,
			NameHolder nameHolder) {
		DownloadTask task = getDownloadInfo(id);
		if (task == null)
			return;
		task.setSourceId(NavigationPath.getPath());
		checkNetworkThenStart(ctx, task.getSegmentSize(),
				new AfterDownloadRunnable(this, idCallback, id, nameHolder));
	}

	/**
	 * Runs once the network and space checks passed: resumes a paused download or retries a failed one.
	 */
	void afterVerified(DownloadTask task) {
		// A state 3 task is resumed; any other state falls to retryFailed, which itself ignores
		// tasks not in state 4.
		if (!resumeFromState3(task)) {
			retryFailed(task);
		}
	}

	/**
	 * Fills one freed slot; true only when a queued task actually started.
	 */
	final boolean startNextQueued() {
		return startQueued(1) == 1;
	}

	/**
	 * Walks the cached list in order and promotes up to count state-2 tasks to state 1. Ids
	 * already holding a slot are skipped, and the scan stops as soon as addActive reports the
	 * limit, since no later task could start either.
	 */
	private int startQueued(int count) {
		if (count == 0)
			return 0;
		int started = 0;
		List tasks = getAllDownloads();
		for (DownloadTask task : (List<DownloadTask>) tasks) {
			if (task == null || task.getStatus() != 2) {
				continue;
			}
			int queueResult = addActive(task.getId());
			if (queueResult == 0) {
				continue;
			}
			if (queueResult != 1) {
				return started;
			}
			count--;
			started++;
			// Pre-updated here; the runnable commits the state change.
			updateCache(task, 1, true, false);
			TaskStarter.execute(new StateUpdateRunnable(this, task, 1));
			if (count == 0)
				return started;
		}
		return started;
	}

	/**
	 * Only tasks in state 1 or 2 are moved to state 3; wasRunning tells the background task
	 * whether the task was in state 1.
	 */
	private boolean pauseTask(DownloadTask download,
			boolean autoConfirm) {
		if (download != null) {
			int status = download.getStatus();
			boolean wasRunning = false;
			if (1 == status) {
				wasRunning = true;
			} else if (2 != status) {
				return false;
			}
			updateCache(download, 3, true, false);
			TaskStarter.execute(new TaskStarter(this, download, wasRunning, autoConfirm));
			return true;
		}
		return false;
	}

	/**
	 * Pre-updates every state 1 or 2 task to state 3 and hands all of them, plus the state 1
	 * subset, to one background task; returns how many were changed.
	 */
	private int pauseAll(List<DownloadTask> downloads,
			boolean refreshApplist) {
		if (downloads == null) {
			return 0;
		}
		int paused = 0;
		List allTasks = new ArrayList(downloads.size());
		List runningTasks = new ArrayList(downloads.size());
		for (DownloadTask download : downloads) {
			if (download == null)
				continue;
			int status = download.getStatus();
			if (1 == status) {
				allTasks.add(download);
				runningTasks.add(download);
			} else if (2 == status) {
				allTasks.add(download);
			} else {
				continue;
			}
			updateCache(download, 3, true, false);
			paused++;
		}
		TaskStarter.execute(new BatchDownloadTask(this, allTasks, runningTasks, refreshApplist));
		return paused;
	}

	public boolean pauseById(long id) {
		DownloadTask download = getDownloadInfo(id);
		return pauseTask(download, true);
	}

	/**
	 * Applies pauseAll to every cached task, which affects only those in state 1 or 2.
	 */
	public int pauseAllPending() {
		List downloads = getAllDownloads();
		return pauseAll(downloads, false);
	}

	/**
	 * Moves a state 3 task to 1 or 2 depending on whether addActive found a free slot; ids already
	 * holding a slot are ignored.
	 */
	private boolean resumeFromState3(DownloadTask task) {
		if ((task == null) || (3 != task.getStatus())) {
			return false;
		}
		int queueResult = addActive(task.getId());
		if (queueResult == 0)
			return false;
		int status;
		boolean queued;
		if (queueResult == 1) {
			status = 1;
			queued = false;
		} else {
			status = 2;
			queued = true;
		}
		updateCache(task, status, true, false);
		TaskStarter.execute(new ResumeTask(this, task, status, queued));
		return true;
	}

	/**
	 * Batch form of resumeFromState3, with separate running and queued lists passed to one
	 * background task.
	 */
	int resumeListState3(List<DownloadTask> tasks) {
		if ((tasks == null) || (tasks.size() == 0))
			return 0;
		int count = 0;
		ArrayList running = new ArrayList(5);
		ArrayList queued = new ArrayList(tasks.size());
		for (DownloadTask task : tasks) {
			if ((task == null) || (3 != task.getStatus()))
				continue;
			int queueResult = addActive(task.getId());
			if (queueResult == 0)
				continue;
			int status;
			if (queueResult == 1) {
				status = 1;
				running.add(task);
			} else {
				status = 2;
				queued.add(task);
			}
			updateCache(task, status, true, false);
			count++;
		}
		TaskStarter.execute(new BatchStartTask(this, running, queued));
		return count;
	}

	public boolean resumeByIdState3(long id) {
		DownloadTask task = getDownloadInfo(id);
		return resumeFromState3(task);
	}

	public void startDownloadById(ActivityContext ctx, long id) {
		startDownloadById(ctx, id, null, null);
	}

	/**
	 * Runs the same checks as startById but does not stamp the source id.
	 */
	public void startDownloadById(ActivityContext ctx, final long id,
			IdCallback idCallback, NameHolder nameHolder) {
		DownloadTask task = getDownloadInfo(id);
		if (task == null) {
			return;
		}
		checkNetworkThenStart(ctx, task.getSegmentSize(),
				new AfterDownloadRunnable(this, idCallback, id, nameHolder));
	}

	/**
	 * Moves every state 1 task to state 2 in the cache and passes them to one background task;
	 * activeIds is not changed here.
	 */
	int startAllReady(List<DownloadTask> tasks) {
		if (tasks == null) {
			return 0;
		}
		int count = 0;
		ArrayList queued = new ArrayList(tasks.size());
		for (DownloadTask task : tasks) {
			if ((task == null) || (task.getStatus() != 1))
				continue;
			updateCache(task, 2, true, false);
			queued.add(task);
			count++;
		}
		TaskStarter.execute(new BatchPauseTask(this, queued));
		return count;
	}

	/**
	 * Pre-deletes the task so it leaves the ordered list at once, then finishes the cancel in the
	 * background; wasRunning tells that task whether it was in state 1.
	 */
	private boolean cancelTask(final DownloadTask task, boolean notify) {
		if (task != null) {
			int status = task.getStatus();
			deleteCache(task, false);
			boolean wasRunning = false;
			if (1 == status) {
				wasRunning = true;
			}
			TaskStarter.execute(new SingleDownloadTask(this, task, wasRunning, notify));
			return true;
		}
		return false;
	}

	public boolean cancelById(long id) {
		DownloadTask task = getDownloadInfo(id);
		return cancelTask(task, true);
	}

	public void restartAll() {
		dispatchRestart(false);
	}

	/**
	 * Runs LoadPendingTask in the background with the given flag; restartAll passes false.
	 */
	public void dispatchRestart(boolean flag) {
		TaskStarter.execute(new LoadPendingTask(this, flag));
	}

	/**
	 * Restores the ids saved in ConfigManager's pending set on a background task and returns how
	 * many there were, or 0 when none are saved.
	 */
	public int startAllPaused() {
		ConfigManager configManager = ConfigManager.getInstance(this.context);
		Set pendingIds = configManager.getPendingIds();
		if ((pendingIds != null) && (pendingIds.size() > 0)) {
			TaskStarter.execute(new RestoreTask(this, pendingIds));
			return pendingIds.size();
		}
		return 0;
	}

	public void installById(long id, boolean fromNotification, boolean autoInstall) {
		DownloadTask task = getDownloadInfo(id);
		installOrDelete(task, fromNotification, autoInstall);
	}

	/**
	 * A missing apk file removes the task from the database, the cache and listeners instead of
	 * installing. For an auto-install the cancelled flag is set first, so id listeners get onDone
	 * before the install starts.
	 */
	private void installOrDelete(DownloadTask downloadInfo, boolean fromNotification,
			boolean autoInstall) {
		if (downloadInfo == null) {
			return;
		}
		if (!FileUtils.fileExists(downloadInfo.getChecksum())) {
			Logger.error(downloadInfo.getChecksum() + " not founded.");
			ActivityContext.showToast(R.string.toast_apkfile_notfound, 1);
			if (getDatabase().deleteByAid("aid", Long.valueOf(downloadInfo.getId())) > 0) {
				deleteCache(downloadInfo, true);
				notifyIdsRemoved(new long[] {downloadInfo
						.getId() });
			}
			return;
		}
		if (autoInstall)
			setFlagAndNotify(downloadInfo.getId(), true, false);
		installWithCheck(downloadInfo, fromNotification, autoInstall);
	}

	/**
	 * Blocks a downgrade only when the downgrade check is enabled, the platform is API 17 or
	 * newer, and the installed version code is above the download's; the user is then offered an
	 * uninstall dialog. With no current activity an auto-install clears its flag instead.
	 */
	private void installWithCheck(DownloadTask downloadInfo,
			boolean fromNotification, boolean autoInstall) {
		InstalledAppCache cache = InstalledAppCache.getInstance(this.context);
		InstalledApp installedApp = cache.getApp(downloadInfo
				.getPackageName());
		if (installedApp == null)
			installOrCheckStorage(downloadInfo, fromNotification, autoInstall);
		else {
			int versionCode = downloadInfo.getVersionCode();
			int installedVersion = installedApp.getInstalledVersionCode();
			if ((!ConfigManager.getInstance(this.context).isDowngradeCheckEnabled())
					|| (Build.VERSION.SDK_INT < 17)
					|| (installedVersion <= versionCode)) {
				installOrCheckStorage(downloadInfo, fromNotification, autoInstall);
				return;
			}
			boolean onSdCard = InstalledAppCache.getInstance(this.context)
					.isOnSdCard(downloadInfo.getPackageName());
			ActivityContext activityContext = ActivityContext.getCurrent();
			if (activityContext != null) {
				activityContext.runIfAlive(new UninstallDialog(this, activityContext,
						onSdCard, autoInstall, downloadInfo));
			} else if (autoInstall) {
				clearFlag(downloadInfo.getId());
			}
		}
	}

	/**
	 * The presence of one specific file under the external storage's .android_secure directory
	 * leads to a warning dialog instead of the signature check and install.
	 */
	private void installOrCheckStorage(DownloadTask downloadInfo,
			boolean fromNotification, boolean autoInstall) {
		if (!FileUtils.fileExists(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/.android_secure/smdl2tmp1.asec")){
			checkSignatureAndInstall(downloadInfo, fromNotification, autoInstall);
		}else{
			ActivityContext activityContext = ActivityContext.getCurrent();
			if (activityContext != null) {
				activityContext.runIfAlive(new InstallWarningDialog(this,
						activityContext, downloadInfo, fromNotification, autoInstall));
			}
		}
	}

	/**
	 * Compares the downloaded file's signature with the installed app's, reading and storing the
	 * latter when missing. A mismatch opens the CheckSignatureDialog activity with the task and
	 * both flags; any exception during the comparison falls back to installing.
	 */
	final void checkSignatureAndInstall(DownloadTask downloadInfo,
			boolean fromNotification, boolean autoInstall) {
		if (InstalledAppCache.getInstance(this.context).isCached(
				downloadInfo.getPackageName())) {
			try {
				String fileSignature = HardwareInfo.getFileSignature(downloadInfo
						.getChecksum());
				InstalledApp installedApp = InstalledAppCache.getInstance(this.context)
						.getApp(downloadInfo.getPackageName());
				String installedSignature = null;
				if (installedApp != null) {
					installedSignature = installedApp.getSignature();
					if (installedSignature == null) {
						installedSignature = HardwareInfo.getAppSignature(this.context,
								downloadInfo.getPackageName());
						installedApp.setSourceDigest(installedSignature);
					}
				}
				if (!StringUtils.isEmpty(installedSignature)) {
					if (!StringUtils.isEmpty(installedSignature)
							&& !StringUtils.isEmpty(fileSignature)
							&& !fileSignature.equals(installedSignature)) {
						Intent intent = new Intent(this.context, CheckSignatureDialog.class);
						intent.putExtra("EXTRA_DOWNLOAD_INFO", downloadInfo);
						intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
						intent.putExtra("EXTRA_AUTO_INSTALL", autoInstall);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityContext.launch(this.context, intent);
					} else {
						installApk(downloadInfo, fromNotification, autoInstall);
					}
				} else {
					installApk(downloadInfo, fromNotification, autoInstall);
				}
			} catch (Exception e) {
				Logger.debugException(e);
				installApk(downloadInfo, fromNotification, autoInstall);
			}
		} else {
			installApk(downloadInfo, fromNotification, autoInstall);
		}
	}

	/**
	 * An auto-install waits through InstallWaiter with a 60000 ms timeout and reports the result
	 * through setFlagAndNotify, which clears the flag. A manual install opens the package
	 * installer for a file URI; if that start fails it retries with FLAG_ACTIVITY_NEW_TASK, which
	 * Android requires when starting an activity from a non-activity context.
	 */
	private void installApk(DownloadTask downloadInfo,
			boolean fromNotification, boolean autoInstall) {
		if (autoInstall) {
			InstallWaiter installWaiter = new InstallWaiter(
					downloadInfo.getChecksum());
			installWaiter.setTimeout(60000L);
			boolean installed = installWaiter.waitForInstall();
			Logger.info(new StringBuilder()
					.append(downloadInfo.getPackageName()).append(" autoInstall ")
					.append(installed ? "succeeded" : "failed")
					.toString());
			setFlagAndNotify(downloadInfo.getId(), false, installed);
		} else {
			Intent intent = new Intent("android.intent.action.VIEW");
			if (fromNotification)
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setDataAndType(
					Uri.parse("file://" + downloadInfo.getChecksum()),
					"application/vnd.android.package-archive");
			try {
				this.context.startActivity(intent);
				return;
			} catch (Exception e) {
				Logger.debugException(e);
				try {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
					return;
				} catch (Exception e1) {
					Logger.debugException(e1);
				}
			}
		}
		return;
	}

	/**
	 * Opens the system uninstall screen for the package; null arguments do nothing and a failed
	 * launch is only logged.
	 */
	public void uninstallPackage(ActivityContext activityContext, String packageName) {
		if ((activityContext != null) && (packageName != null)) {
			try {
				Uri uri = Uri.parse("package:" + packageName);
				Intent intent = new Intent("android.intent.action.DELETE", uri);
				activityContext.startActivity(intent);
				return;
			} catch (Exception e) {
				Logger.debugException(e);
				return;
			}
		}
	}

	/**
	 * Acts only on tasks in state 8, through applyDelta; any other state returns false.
	 */
	public boolean deleteById(long id) {
		DownloadTask task = getDownloadInfo(id);
		return applyDelta(task);
	}

	/**
	 * If a matching apk already exists at the final or .go path, a DeleteTask runs in the
	 * background. Otherwise the task moves to state 9 and a PatchFailTask runs, unless the .tmp
	 * path is on external storage with less free space than the file size, which shows a toast and
	 * returns false.
	 */
	private boolean applyDelta(final DownloadTask task) {
		if ((task == null)
				|| (8 != task.getStatus())) {
			return false;
		}
		String apkPath = getApkPath(task.getPackageName(),
				task.getId());
		String goPath = getGoPath(apkPath);
		if ((!checkDownloadedApk(task, apkPath))
				&& (!checkDownloadedApk(task, goPath))) {
			String tmpPath = task.getChecksum() + ".tmp";

			if (StoragePaths.isInExternalStorage(tmpPath)
					&& HardwareInfo.getAvailableSpace() < task
							.getFileSize()) {
				ActivityContext.showToast(
						R.string.toast_delta_patch_space_not_enough, 1);
			} else {
				updateCache(task, 9, true, false);
				TaskStarter.execute(new PatchFailTask(this, task));
				return true;
			}
		} else {
			TaskStarter.execute(new DeleteTask(this, task));
			return true;
		}
		return false;
	}

	/**
	 * Applies the delta patch against the installed apk; returns an error message or null on success.
	 */
	String applyPatch(InstalledApp installedApp,
			final DownloadTask downloadInfo) {
		// The patch output is looked for at the .tmp path, checked, and only then renamed over the
		// downloaded file.
		String error;
		if ((installedApp != null)
				&& (installedApp.getApplicationInfo() != null)
				&& (installedApp.getApplicationInfo().publicSourceDir != null)) {
			String oldFile = installedApp.getApplicationInfo().publicSourceDir;
			String newFile = downloadInfo.getChecksum();
			String tmpFile = downloadInfo.getChecksum() + ".tmp";
			File tmp = new File(tmpFile);
			// A stale .tmp file is deleted first, so the checks below see only this run's output.
			if (tmp.exists())
				tmp.delete();
			try {
				BSDiff.patch(oldFile, tmpFile, newFile);
				error = null;
			} catch (Throwable th) {
				error = th.getMessage();
			}
			// The first error found wins: an exception message from the patch is kept even if the
			// output checks fail too. The checks run in order: output exists, size equals the
			// task's file size, archive parses.
			if (!tmp.exists()) {
				if (error == null)
					error = "NewFile " + tmpFile
							+ " cannot be found after patch!";
			} else if (tmp.length() != downloadInfo.getFileSize()) {
				if (error == null)
					error = "NewFile " + tmpFile + " size "
							+ tmp.length() + ", expected "
							+ downloadInfo.getFileSize();
			} else if (!isApkValid2(tmpFile)) {
				// The MD5 is computed only for the error message, which sets it against the task's
				// alternate URL field.
				String md5 = FileHasher.computeMd5(tmp);
				if (error == null)
					error = "NewFile " + tmpFile + " md5 " + md5
							+ ", expected " + downloadInfo.getAlternateUrl();
			} else {
				File target = new File(newFile);
				target.delete();
				tmp.renameTo(target);
				error = null;
			}
		} else {
			error = "Installed " + downloadInfo.getPackageName()
					+ " cannot be found now!";
		}
		return error;
	}

	/**
	 * Renames a finished .go file to its apk name and records the new path in the database and in
	 * the cached task. A file name containing an underscore just loses the ".go" suffix, so
	 * .../com.x_42.apk.go becomes .../com.x_42.apk; otherwise the standard apk path is rebuilt
	 * from package and id.
	 */
	void finalizeApkPath(final DownloadTask downloadInfo) {
		String path = downloadInfo.getChecksum();
		if (path.endsWith(".go")) {
			File goFile = new File(path);
			if (path.substring(path.lastIndexOf('/') + 1)
					.contains("_")) {
				path = path.substring(0, path.length() - ".go".length());
			} else {
				path = getApkPath(downloadInfo.getPackageName(),
						downloadInfo.getId());
				Logger.verbose("Rename old path to " + path);
			}
			File apkFile = new File(path);
			if (apkFile.exists()){
				apkFile.delete();
			}
			// If the rename fails, the database and the cache keep the .go path.
			if (goFile.renameTo(apkFile)) {
				if (getDatabase().updateColumn(
						"apk_path",
						path,
						"aid",
						new Object[] {Long.valueOf(downloadInfo
								.getId()) }) > 0) {
					DownloadTask cached = (DownloadTask) this.cacheById
							.get(Long.valueOf(downloadInfo.getId()));
					if (cached != null)
						cached.setChecksum(path);
				}
			}
		}
		// A file that ends up in the app cache directory triggers two report events, one for the
		// directory and one for the file.
		if (StoragePaths.isInCacheDir(this.context, path)) {
			File cacheDir = this.context.getCacheDir();
			FileUtils.reportEvent(cacheDir.getAbsolutePath(), "701");
			FileUtils.reportEvent(path, "604");
		}
	}

	/**
	 * Writes state 3 to every row in state 1 or 2, directly in the database and without touching
	 * the cache.
	 */
	public void resetDownloadStates() {
		DownloadDataStore downloadDataStore = DownloadDataStore
				.getInstance(this.context);
		downloadDataStore
				.updateState("download_state", 3, "download_state IN (1,2)");
	}

	/**
	 * Counts cached tasks in state 4, loading the cache first if needed.
	 */
	public int countFailed() {
		int count = 0;
		Iterator iterator = getAllDownloads().iterator();
		while (iterator.hasNext()) {
			DownloadTask task = (DownloadTask) iterator
					.next();
			if ((task == null)
					|| (task.getStatus() != 4))
				continue;
			count++;
		}
		return count;
	}

	/**
	 * Counts cached tasks in state 5, the state that also drops ids from completedIds.
	 */
	public int countFinished() {
		int count = 0;
		Iterator iterator = getAllDownloads().iterator();
		while (iterator.hasNext()) {
			DownloadTask task = (DownloadTask) iterator
					.next();
			if ((task == null)
					|| (task.getStatus() != 5))
				continue;
			count++;
		}
		return count;
	}

	/**
	 * Only the max concurrent count key is acted on; the old and new values are passed to a
	 * background task.
	 */
	@Override
	public void onSettingChanged(String key, Object oldValue,
			Object newValue) {
		if (key.equals("download_task_max_count_new")) {
			TaskStarter.execute(new ProgressLimitTask(this, oldValue, newValue));
		}
	}

	/**
	 * Persists the added task and broadcasts its current state to download listeners whatever the
	 * insert returns.
	 */
	@Override
	public void onAdded(DownloadTask item) {
		DownloadDataStore downloadDataStore = getDatabase();
		if (downloadDataStore.insertTaskCheck(item) < 1) {
		}
		notifyIdsState(new long[] { item.getId() },
				item.getStatus());
		return;
	}

	/**
	 * Persists progress, then forwards the task's progress and file size to download listeners.
	 */
	@Override
	public void onUpdated(DownloadTask data) {
		DownloadDataStore downloadDataStore = getDatabase();
		if (downloadDataStore.updateTaskCheck(data) < 1) {
		}
		notifyProgress(data.getId(), data.getProgress(),
				data.getFileSize());
		return;
	}

	/**
	 * Runs under the task's lock. Segmented tasks are patched against the installed app after a
	 * space check; plain tasks must parse as an archive. A failure sets state 4 and sends feedback
	 * for a snapshot taken before the reset; success finalizes the path and sets state 5. Every
	 * exit releases the slot, starts the next queued task and unlocks.
	 */
	@Override
	public void onRemoved(final DownloadTask task) {
		lockApp(task.getId());
		String path = task.getChecksum();
		if (task.isSegmented()) {
			notifyRemovedFromQueue(task);
			// Too little space for the .tmp output on external storage parks the task in state 8
			// instead of patching, and the delta is reported as finished.
			if ((StoragePaths.isInExternalStorage(task.getChecksum() + ".tmp"))
					&& (HardwareInfo.getAvailableSpace() < task.getFileSize())) {
				if (getDatabase().updateColumn(
						"download_state", Integer.valueOf(8), "aid",
						new Object[] { Long.valueOf(task.getId()) }) >= 1) {
					updateCache(task, 8, true, true);
					notifyIdsState(new long[] { task.getId() }, 8);
				}
				removeActive(task.getId());
				startNextQueued();
				notifyDeltaFinished(task);
				if (InstalledAppCache.getInstance(this.context).isLatestVersion(
						task.getId())) {
					DownloadNotifier.getInstance(this.context)
							.cancelUpdateNotification();
					int versionCode = task.getVersionCode();
					ParallelTaskExecutor.execute(new StatReportTaskRunner(this, versionCode));
				}
				ActivityContext.showToast(R.string.toast_delta_patch_space_not_enough,
						1);
				unlockApp(task.getId());
				return;
			}
			// State 9 is recorded before patching, so listeners see it while applyPatch runs.
			if (getDatabase().updateColumn("download_state",
					Integer.valueOf(9), "aid",
					new Object[] { Long.valueOf(task.getId()) }) >= 1) {
				updateCache(task, 9, true, true);
				notifyIdsState(new long[] { task.getId() }, 9);
			}
			String applyError = applyPatch(
					InstalledAppCache.getInstance(this.context).getApp(
							task.getPackageName()), task);
			if (applyError != null) {
				Logger.error(applyError);
				// A retry count of 7 marks a failed patch; onFinished checks for the same value.
				task.setRetryTimes(7);
				task.addError(applyError, ConfigManager2.getInstance(this.context)
						.getCurrentApn());
				// The snapshot keeps the delta fields for the feedback report, because
				// resetDownloadStateFull clears the URLs and segmented mode on the live task.
				DownloadTask snapshot = task.copyTask();
				resetDownloadStateFull(task);
				task.setStatus(4);
				if (getDatabase().updateTask(task, true) >= 1) {
					updateCache(task, 4, true, true);
					notifyIdsState(new long[] { task.getId() }, 4);
				}
				InstalledAppCache.getInstance(this.context).setOptionLong(
						task.getId(), false);
				removeActive(task.getId());
				notifyStateChanged(snapshot);
				startNextQueued();
				ActivityContext.showToast(R.string.toast_delta_patch_failed, 1);
				unlockApp(task.getId());
				return;
			}
		} else if (!isApkValid2(path)) {
			// The invalid file is deleted, and the error records its length and the SD card and
			// cache free space.
			long length = FileUtils.fileLength(path);
			FileUtils.deleteFile(path);
			StringBuilder message = new StringBuilder().append(
					"isApkValid() returned false!Dir:").append(path).append(", Len:")
					.append(length).append(", SDSpace:")
					.append(StoragePaths.getSdCardFreeSpace())
					.append(", CacheSpace:")
					.append(StoragePaths.getCacheFreeSpace(this.context));
			task.addError(message.toString(),
					ConfigManager2.getInstance(this.context)
							.getCurrentApn());
			DownloadTask snapshot = task.copyTask();
			resetDownloadStateFull(task);
			task.setStatus(4);
			if (getDatabase().updateTask(task, true) >= 1) {
				updateCache(task, 4, true, true);
				notifyIdsState(new long[] { task.getId() }, 4);
			}
			removeActive(task.getId());
			notifyStateChanged(snapshot);
			startNextQueued();
			unlockApp(task.getId());
			return;
		}
		finalizeApkPath(task);
		if (getDatabase().updateColumn("download_state",
				Integer.valueOf(5), "aid", new Object[] {Long.valueOf(task
						.getId()) }) >= 1) {
			updateCache(task, 5, true, true);
			notifyIdsState(new long[] { task.getId() }, 5);
		}
		removeActive(task.getId());
		startNextQueued();
		notifyFinished(task);
		if (InstalledAppCache.getInstance(this.context).isLatestVersion(
				task.getId())) {
			DownloadNotifier.getInstance(this.context).cancelUpdateNotification();
			int versionCode = task.getVersionCode();
			ParallelTaskExecutor.execute(new StatReportTask(this, versionCode));
		}
		unlockApp(task.getId());
		// Auto-install runs after the lock is released, since an auto-install may wait up to a
		// minute for the installer.
		autoInstall(task);
	}

	void autoInstall(final DownloadTask task) {
		if (SettingsStore.getInstance(this.context).isAutoInstall())
			installOrDelete(task, false, true);
	}

	/**
	 * Stores fileSize minus remaining plus the reserved space as the free-space value: 1000 - 400
	 * + 50 gives 650.
	 */
	private void notifyRemovedFromQueue(DownloadTask task) {
		ConfigManager.getInstance(this.context).setFreeSpace(
				task.getFileSize() - task.getRemaining()
						+ ConfigManager.getInstance(this.context).getReservedSpace());
	}

	/**
	 * Only tasks still in state 1 are failed to state 4. A retry count of 3 clears progress and
	 * URLs; 7, the value set for a failed patch, does a full reset, turns the option off and shows
	 * a toast; any other count only writes the state column. In every case the slot is released,
	 * feedback is sent and the next queued task starts.
	 */
	@Override
	public void onFinished(DownloadTask data) {
		int status = data.getStatus();
		DownloadTask snapshot = null;

		if (1 == status) {
			if (data.getRetryTimes() == 3) {
				resetDownloadState(data, true);
				data.setStatus(4);
				if (getDatabase().updateTask(data, true) >= 1) {
					updateCache(data, 4, true, true);
					notifyIdsState(new long[] {data.getId() },
							4);
				}
			} else if (data.getRetryTimes() == 7) {
				snapshot = data.copyTask();
				resetDownloadStateFull(data);
				data.setStatus(4);
				if (getDatabase().updateTask(data, true) >= 1) {
					updateCache(data, 4, true, true);
					notifyIdsState(new long[] {data.getId() },
							4);
				}
				InstalledAppCache.getInstance(this.context).setOptionLong(
						data.getId(), false);
				ActivityContext.showToast(R.string.toast_delta_patch_failed, 1);
			} else if (getDatabase().updateColumn("download_state",
					Integer.valueOf(4), "aid", new Object[] {Long.valueOf(data
							.getId()) }) >= 1) {
				updateCache(data, 4, true, true);
				notifyIdsState(new long[] { data.getId() }, 4);
			}
		}
		removeActive(data.getId());
		notifyStateChanged((snapshot != null) ? snapshot : data);
		startNextQueued();
	}

	/**
	 * Valid means the package manager can parse the archive; an exception is logged and the path
	 * still counts as valid.
	 */
	public boolean isApkValid2(String path) {
		boolean valid = true;
		PackageManager pm = this.context.getPackageManager();
		try {
			if (pm.getPackageArchiveInfo(path, 1) == null) {
				valid = false;
			}
		} catch (Exception ex){
			Logger.debugException(ex);
		}
		return valid;
	}

	/**
	 * Deletes the row, and only if a row was deleted updates the cache and listeners. The apk and
	 * .go files are removed when the path is in the cache directory or auto-delete is on, with a
	 * toast naming the app when a file was removed and an activity is current.
	 */
	void deleteDownload(DownloadTask task) {
		long id = task.getId();
		if (getDatabase().deleteByAid("aid", Long.valueOf(id)) > 0) {
			deleteCacheById(id, true);
			notifyIdsRemoved(new long[] { id });
		}
		String path = task.getChecksum();
		if ((StoragePaths.isInCacheDir(this.context, path) || SettingsStore
				.getInstance(this.context).isAutoDelApk())
				&& deleteApkFiles(path)) {
			ActivityContext activityContext = ActivityContext
					.getCurrent();
			if (activityContext != null) {
				String msg = activityContext.getFormattedString(
						R.string.toast_auto_delete,
						new Object[] { task.getAppLabel() });
				activityContext.showToastText(msg, 1);
			}
		}
	}

	/**
	 * If any state 1 or 2 task has its file outside the app cache directory, shows a toast and
	 * pauses every state 1 and 2 task. The list is a copy, so removing the other tasks from it
	 * leaves the cache alone; i steps back after each removal.
	 */
	public void checkSdCard() {
		List list = getAllDownloads();
		if ((list == null) || (list.size() == 0))
			return;
		int hasSDFailure = 0;
		for (int i = 0; i < list.size(); i++) {
			DownloadTask task = (DownloadTask) list.get(i);
			if (task == null)
				continue;
			if ((task.getStatus() == 1)
					|| (task.getStatus() == 2)) {
				String checksum = task.getChecksum();
				if ((hasSDFailure == 0)
						&& (!StoragePaths.isInCacheDir(this.context, checksum)))
					hasSDFailure = 1;
			} else {
				list.remove(task);
				i--;
			}
		}
		if (hasSDFailure != 0) {
			ActivityContext.showToast(R.string.toast_no_sdcard, 0);
			pauseAll(list, false);
		}
	}

	/**
	 * Reports run on ParallelTaskExecutor, so callers do not wait for them.
	 */
	final void notifyFinished(DownloadTask task) {
		ParallelTaskExecutor.execute(new StatTask(this, task));
	}

	private void notifyDeltaFinished(DownloadTask task) {
		ParallelTaskExecutor.execute(new FeedbackSendTask(this, task));
	}

	final void notifyStateChanged(DownloadTask task) {
		ParallelTaskExecutor.execute(new FeedbackSendRetryTask(this, task));
	}

	/**
	 * Null and duplicate listeners are ignored; callbacks later run while this list's monitor is
	 * held.
	 */
	public void addDownloadListener(TaskListener listener) {
		synchronized (this.downloadListeners) {
			if ((listener != null)
					&& (!this.downloadListeners.contains(listener))) {
				this.downloadListeners.add(listener);
			}
			return;
		}
	}

	public void removeDownloadListener(TaskListener listener) {
		synchronized (this.downloadListeners) {
			this.downloadListeners.remove(listener);
			return;
		}
	}

	/**
	 * Besides the callbacks, adds the id to completedIds and pushes the new count.
	 */
	final void notifyDownloadAdded(DownloadTask task) {
		synchronized (this.downloadListeners) {
			for (TaskListener listener : (List<TaskListener>) downloadListeners) {
				listener.onTask(task);
			}
			completedIds.add(Long.valueOf(task.getId()));
			notifyCount(completedIds.size());
			return;
		}
	}

	/**
	 * Reaching state 5 removes the ids from completedIds and pushes the new count; other states
	 * leave it unchanged.
	 */
	void notifyIdsState(long[] ids, int state) {
		synchronized (this.downloadListeners) {
			for (TaskListener listener : (List<TaskListener>) downloadListeners) {
				listener.onIdsLimit(ids, state);
			}
			if (state == 5) {
				for (long id : ids) {
					this.completedIds.remove(Long.valueOf(id));
				}
				notifyCount(this.completedIds.size());
			}
			return;
		}
	}

	/**
	 * Only forwards progress; completedIds is not touched.
	 */
	private void notifyProgress(long id, int progress, int total) {
		synchronized (this.downloadListeners) {
			for (TaskListener listener : (List<TaskListener>) downloadListeners) {
				listener.onRange(id, progress, total);
			}
			return;
		}
	}

	/**
	 * Removed ids always leave completedIds, and count listeners get the new size.
	 */
	void notifyIdsRemoved(long[] ids) {
		synchronized (this.downloadListeners) {
			for (TaskListener listener : (List<TaskListener>) downloadListeners) {
				listener.onIds(ids);
			}
			for (long id : ids) {
				this.completedIds.remove(Long.valueOf(id));
			}
			notifyCount(this.completedIds.size());
			return;
		}
	}

	public void addIdListener(ProgressListener listener) {
		synchronized (this.idListeners) {
			if ((listener != null)
					&& (!this.idListeners.contains(listener))) {
				this.idListeners.add(listener);
			}
			return;
		}
	}

	public void removeIdListener(ProgressListener listener) {
		synchronized (this.idListeners) {
			this.idListeners.remove(listener);
			return;
		}
	}

	/**
	 * After registering, every count listener, the new one included, receives the current count;
	 * that call is made outside the registration block.
	 */
	public void addCountListener(CountCallback listener) {
		synchronized (this.countListeners) {
			if ((listener != null)
					&& (!this.countListeners.contains(listener))) {
				this.countListeners.add(listener);
			}
		}
		notifyCount(this.completedIds.size());
	}

	public void removeCountListener(CountCallback listener) {
		synchronized (this.countListeners) {
			this.countListeners.remove(listener);
			return;
		}
	}

	/**
	 * Sends onDone; setFlagAndNotify calls it when the flag is set.
	 */
	private void notifyIdAdded(long id) {
		synchronized (this.idListeners) {
			for (ProgressListener listener : (List<ProgressListener>) idListeners)
				listener.onDone(id);
			return;
		}
	}

	/**
	 * Carries the install outcome that installApk passes through setFlagAndNotify.
	 */
	private void notifyIdFlag(long id, boolean flag) {
		synchronized (this.idListeners) {
			for (ProgressListener listener : (List<ProgressListener>) idListeners)
				listener.onDoneWithFlag(id, flag);
			return;
		}
	}

	/**
	 * Sends onFailed; clearFlag calls it whether or not the id is cached.
	 */
	private void notifyIdRemoved(long id) {
		synchronized (this.idListeners) {
			for (ProgressListener listener : (List<ProgressListener>) idListeners)
				listener.onFailed(id);
			return;
		}
	}

	/**
	 * Runs count callbacks under the countListeners monitor; callers reach it while holding other
	 * monitors too, such as cacheLock in reload and downloadListeners in the notify methods.
	 */
	private void notifyCount(int count) {
		synchronized (this.countListeners) {
			for (CountCallback listener : (List<CountCallback>) countListeners)
				listener.onCount(count);
			return;
		}
	}
}
