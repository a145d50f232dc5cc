/*
 * Keeps an in-memory cache of the packages on the device, split by HardwareInfo.isUserApp into
 * user apps (installedApps) and other packages (queuedApps), indexed by package name in
 * appsByPackage and grouped for display in listedApps. refreshFromSystem builds the cache lazily
 * by merging the app database with PackageManager, and loadAllAppInfo then fills in labels, sizes,
 * digests and pinyin title keys. Install and removal events arrive through addPackage and
 * removePackage, which keep the database, a properties file on storage and the lists in step.
 * runUpdate sends the collected apps to an update request and files each answered task into
 * updatesList or ignoredUpdates using a skip set read from SettingsDao. getDeltaVersion reports
 * patch sizes, and each listener list is notified while holding its own lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import anzhi.pad.R;
import anzhi.pad.ui.MarketUpdateDialog;

import com.priravan.market.util.BSDiff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single instance per process, obtained through getInstance. Several monitors are in use:
 * cacheLock guards inserts and removals, the loaded flag object serialises rebuilds and package
 * changes, updateRunning serialises update checks, and each listener list guards itself.
 */
public class InstalledAppCache {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static InstalledAppCache instance;
	Context context;
	private ConfigManager prefs;
	private SettingsStore config;

	/**
	 * Monitor held by addToQueue, addToList and removeItem while they change the two lists and the
	 * package index.
	 */
	Object cacheLock;
	boolean refreshPending;
	/**
	 * scheduleRefresh starts a new CheckDeltaUpdatesRunnable only while this is null; otherwise it
	 * only sets pendingRefresh.
	 */
	Runnable refreshTask;

	/**
	 * Set at the end of refreshFromSystem. It is also the monitor that rebuilds and package
	 * add/remove paths synchronise on.
	 */
	private AtomicBoolean loaded;
	/**
	 * Set once loadAllAppInfo has grouped listedApps; until then getAppList builds a single '#'
	 * group from the raw list.
	 */
	private AtomicBoolean listsReady;
	/**
	 * Set when loadAllAppInfo finishes, even after a caught IndexOutOfBoundsException; collectApps
	 * polls it before reading sizes.
	 */
	private AtomicBoolean loadComplete;
	/**
	 * User apps, kept in ItemComparator2 order by the binary-search inserts in addToList.
	 */
	private List installedApps;
	/**
	 * Packages that HardwareInfo.isUserApp rejects, kept in the same comparator order by
	 * addToQueue.
	 */
	private List queuedApps;
	/**
	 * Package name to item for both lists; a lookup here does not say which list holds the item.
	 */
	Map appsByPackage;
	/**
	 * Grouped display list; queryApps replaces the whole reference rather than refilling it.
	 */
	List listedApps;
	/**
	 * Package name to file hash; an empty string is also cached, so a failed hash is not retried
	 * until clearAll.
	 */
	private Map checksumCache;
	/**
	 * Copy of installedApps taken at rebuild time and by getInstalledApps; callers given it with
	 * copy=false share this object.
	 */
	private List snapshot;

	/**
	 * True once runUpdate has finished loading; getDeltaVersion only scans the update lists when
	 * it is true.
	 */
	private boolean updateDone;
	/**
	 * Packages whose update tasks go to ignoredUpdates instead of updatesList. loadUpdates
	 * replaces the whole set.
	 */
	private Set skipPackages;
	/**
	 * Every accepted update task keyed by package, whether it is listed or ignored; setUpdateState
	 * moves tasks between the lists through this map.
	 */
	Map updateItems;
	private List updatesList;
	private List ignoredUpdates;
	/**
	 * Names from the server's ignored response. They are only ever appended, and resetUpdates does
	 * not clear them.
	 */
	private List hiddenPackages;
	/**
	 * Both the monitor for update checks and a flag that stays true after a check until
	 * resetUpdates, which makes refresh() a no-op.
	 */
	AtomicBoolean updateRunning;
	boolean pendingRefresh;
	private ExtendedItem latestVersion;
	/**
	 * Package name to id, holding only ids that were found; setAppId evicts the entry.
	 */
	private Map appIdCache;

	private List appListeners;
	private List itemListeners;
	private List updateListeners;
	private List refreshListeners;
	private List packageListeners;

	/**
	 * The capacities given to the collections are only starting sizes; all state starts empty and
	 * unloaded.
	 */
	private InstalledAppCache(Context context) {
		cacheLock = new Object();
		refreshPending = false;
		this.context = context;
		prefs = ConfigManager.getInstance(this.context);
		config = SettingsStore.getInstance(this.context);
		loaded = new AtomicBoolean(false);
		listsReady = new AtomicBoolean(false);
		loadComplete = new AtomicBoolean(false);
		installedApps = new Vector(30);
		queuedApps = new Vector(30);
		appsByPackage = new Hashtable(60);
		listedApps = Collections.synchronizedList(new ArrayList());
		checksumCache = new HashMap();
		updateRunning = new AtomicBoolean(false);
		updateDone = false;
		pendingRefresh = false;
		updateItems = new Hashtable(10);
		skipPackages = new HashSet(10);
		updatesList = new Vector(10);
		ignoredUpdates = new Vector(5);
		hiddenPackages = new ArrayList();
		latestVersion = null;
		appIdCache = new HashMap();
		appListeners = new LinkedList();
		itemListeners = new LinkedList();
		updateListeners = new LinkedList();
		refreshListeners = new LinkedList();
		packageListeners = new LinkedList();
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized InstalledAppCache getInstance(Context context) {
		if (instance == null) {
			instance = new InstalledAppCache(context);
		}
		return instance;
	}

	/**
	 * With hasDatabaseState false this returns at once when already loaded; true forces a full
	 * rebuild. The rebuild clears everything, merges stored rows with installed packages and sets
	 * loaded last. Callers block on the loaded monitor, so they never see a half-built list.
	 * Example: row A v3 with A v3 installed reuses the row; row A v3 with A v4 installed adds a
	 * new item and leaves the old row in changes.
	 */
	private void refreshFromSystem(boolean hasDatabaseState) {

		synchronized (loaded) {
			if (!hasDatabaseState) {
				if (loaded.get()) {
					return;
				}
			}
			// Resets all three flags and empties the lists before rebuilding, so items from an
			// earlier load never mix in.
			clearAll();
			Map storedCache = null;
			// The saved file is read only once; clearing the flag afterwards leaves later rebuilds
			// to rely on the database alone.
			if (prefs.hasSavedApps()) {
				storedCache = loadSavedApps(context);
				prefs.clearSavedApps();
			}
			// Starts as every database row; rows matched to an installed package of the same
			// version are removed below, so what remains has no same-version match.
			List changes = new LinkedList();
			AppDatabase db = openDatabase();

			Cursor c = db.openCursor();
			Map currentCache;
			InstalledApp item;
			if (c != null) {
				currentCache = new HashMap(c.getCount());
				while (c.moveToNext()) {
					item = db.readApp(c);
					changes.add(item);
					currentCache.put(item.getPackageName(), item);
				}
				c.close();
			} else {
				currentCache = new HashMap(0);
			}

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			// Items built fresh from PackageInfo, either new packages or ones whose version
			// changed since the row was stored.
			List resyncList = new ArrayList(packages.size());

			for (PackageInfo pi : packages) {
				String packageName = pi.packageName;

				if (HardwareInfo.isUserApp(pi)) {
					item = (InstalledApp) currentCache.get(packageName);

					if (item != null) {
						// A version match reuses the stored item and refreshes only the fields
						// that can change without a version change.
						if (item.getVersionCode() == pi.versionCode) {
							item.setVersionName(pi.versionName);
							// Reset to -1 here; loadAllAppInfo overwrites it with the APK file
							// length.
							item.setApkSize(((int) -1));
							item.setApplicationInfo(pi.applicationInfo);
							item.setOnSdCard(InstalledApp.isInstalledOnSdCard(pi));
							item.setLastModified(InstalledApp.getSourceLastModified(pi));
							restoreCachedState(item, storedCache);
							// After clearAll the index is empty, so this only rejects a package
							// listed twice with the same version.
							addToList(item, true, false);
							// Dropping the reused row from changes and currentCache marks it as
							// still valid.
							changes.remove(item);
							currentCache.remove(packageName);
						} else {
							InstalledApp newItem = InstalledApp.fromPackageInfo(pi, pm);
							restoreCachedState(newItem, storedCache);
							addToList(newItem, true, false);
							resyncList.add(newItem);
						}
					} else {
						InstalledApp newItem = InstalledApp.fromPackageInfo(pi, pm);
						restoreCachedState(newItem, storedCache);
						addToList(newItem, true, false);
						resyncList.add(newItem);
					}
				} else {
					// Non-user packages go to the queue with no duplicate check; addToQueue does
					// not compare versions.
					addToQueue(InstalledApp.fromPackageInfo(pi, pm), true, false);
				}
			}
			snapshot = new ArrayList<InstalledApp>(installedApps);

			// Passes the leftover rows and the re-created items to LogDbChangesRunnable through
			// TaskExecutor.
			TaskExecutor.post(new LogDbChangesRunnable(this, changes, resyncList));

			loaded.set(true);
		}
	}

	/**
	 * Second loading stage after refreshFromSystem. It iterates copies taken under each list's
	 * monitor, so labels and files load without holding the lock, while the items themselves are
	 * shared and filled in place. Listeners get one notifyAppChanged per user app, then
	 * notifyLoaded after regrouping. canUpdate is read once at the start, so a setting change
	 * during the loop does not apply until the next call.
	 */
	final void loadAllAppInfo() {
		boolean canUpdate = canUpdate();
		List apps = null;
		try {
			PackageManager pm = context.getPackageManager();
			synchronized (installedApps) {
				apps = new ArrayList(installedApps);
			}

			// Items without ApplicationInfo are skipped entirely and keep their label, size and
			// title key.
			for (int i = 0; i < apps.size(); i++) {
				InstalledApp item = (InstalledApp) apps.get(i);
				ApplicationInfo ai = item.getApplicationInfo();
				if (ai != null) {
					CharSequence label = ai.loadLabel(pm);
					if (label == null) {
						item.setLabel(item.getPackageName());
					} else {
						item.setLabel(label.toString());
					}
					if (ai.publicSourceDir != null) {
						File file = new File(ai.publicSourceDir);
						item.setApkSize(((int) file.length()));
						item.setModifiedTime(file.lastModified());
					} else {
						item.setApkSize(0);
						item.setModifiedTime(0L);
					}
					try {
						// A failed digest is logged and the item keeps its previous digest;
						// loadAppInfo stores an empty string in this case.
						item.setSourceDigest(HardwareInfo.getSourceDigest(ai.sourceDir));
					} catch (Exception e) {
						Logger.logError(e);
					}

					// The title key is the pinyin of the first four characters of the label at
					// most. Example: "Calculator" converts "Calc", and a two-character label
					// converts both characters.
					String pinyinSrc = item.getLabel();
					int maxLength = 4;
					if (pinyinSrc.length() <= maxLength) {
						maxLength = pinyinSrc.length();
					}
					String pinyinStr = pinyinSrc.substring(0, maxLength);
					String pinyin = StringUtils.toPinyin(pinyinStr, true, null);
					item.setTitleKey(pinyin);

					notifyAppChanged(item);
				}
			}
			// The items were filled in place; a fresh copy of installedApps is grouped for display.
			synchronized (installedApps) {
				apps = new ArrayList(installedApps);
			}
			// Sort mode 0 removes this app's own package from the copy and rebuilds listedApps as
			// alphabetical groups.
			queryApps(0, apps);
			listsReady.set(true);
			notifyLoaded();

			// Queued packages only need their APK sizes when delta updates are possible.
			if (canUpdate) {
				synchronized (queuedApps) {
					apps = new ArrayList(queuedApps);
				}

				for (int i = 0; i < apps.size(); i++) {
					InstalledApp item = (InstalledApp) apps.get(i);

					ApplicationInfo ai = item.getApplicationInfo();
					if (ai != null) {
						if (ai.publicSourceDir != null) {
							item.setApkSize((int) new File(ai.publicSourceDir).length());
						} else {
							item.setApkSize(0);
						}
					} else {
						item.setApkSize(0);
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logError(e);
		}

		loadComplete.set(true);
	}

	/**
	 * Single-item version of the loop in loadAllAppInfo, used after an install. On a digest
	 * failure it stores an empty string, and listeners are notified even when there is no
	 * ApplicationInfo.
	 */
	private void loadAppInfo(InstalledApp item) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = item.getApplicationInfo();
		if (ai != null) {
			CharSequence label = ai.loadLabel(pm);
			if (label == null) {
				item.setLabel(item.getPackageName());
			} else {

				item.setLabel(label.toString());
			}
			File file = null;
			if (ai.publicSourceDir != null) {
				file = new File(ai.publicSourceDir);
				item.setApkSize((int) file.length());
				item.setModifiedTime(file.lastModified());
			} else {
				item.setApkSize(0);
				item.setModifiedTime(0L);
			}

			try {
				item.setSourceDigest(HardwareInfo.getSourceDigest(ai.sourceDir));
			} catch (Exception e) {
				Logger.logError(e);
				item.setSourceDigest("");
			}

			String pinyinSrc = item.getLabel();
			int maxLength = 4;
			if (pinyinSrc.length() <= maxLength) {
				maxLength = pinyinSrc.length();
			}
			String pinyinStr = pinyinSrc.substring(0, maxLength);
			String pinyin = StringUtils.toPinyin(pinyinStr, true, null);
			item.setTitleKey(pinyin);
			if (file != null) {
				item.setModifiedTime(file.lastModified());
			}
		}
		notifyAppChanged(item);
	}

	final AppDatabase openDatabase() {
		return AppDatabase.getInstance(context);
	}

	/**
	 * Copies the size and label saved in the file onto a freshly read item. This happens only when
	 * the saved entry has the same version or version 0. Example: saved entry "12,pkg,0,..."
	 * matches pkg at version 5, so size 12 and the saved label are restored. A null map or item
	 * leaves the item unchanged.
	 */
	private void restoreCachedState(InstalledApp item, Map storedCache) {
		if ((storedCache != null) && (item != null)) {
			InstalledApp oldItem = (InstalledApp) storedCache.get(item.getPackageName());

			if ((oldItem != null) && (item.getPackageName().equals(oldItem.getPackageName())) && ((item.getVersionCode() == oldItem.getVersionCode()) || (oldItem.getVersionCode() == 0))) {
				item.setSize(oldItem.getSize());

				item.setLabel(oldItem.getLabel());
			}
		}
	}

	/**
	 * With update true the first queued item with the same package name is removed before
	 * inserting. When sort is true, binarySearch needs queuedApps to already be in ItemComparator2
	 * order. A negative result encodes the insertion point as -(point)-1, so pos -3 inserts at
	 * index 2. An equal element inserts just after it. Returns false only for a null item or
	 * package name.
	 */
	private boolean addToQueue(InstalledApp item, boolean sort, boolean update) {
		synchronized (cacheLock) {
			if (item == null) {
				Logger.logWarn("App item to add cannot be null!");
				return false;
			}

			String packageName = item.getPackageName();
			if (packageName == null) {
				Logger.logWarn("Package name of app item to add cannot be null!");
				return false;
			}

			if (update) {
				for (int i = 0; i < queuedApps.size(); i++) {
					InstalledApp oldItem = (InstalledApp) queuedApps.get(i);
					if (packageName.equals(oldItem.getPackageName())) {
						queuedApps.remove(i);
						break;
					}
				}
			}

			if (sort) {
				int pos = Collections.binarySearch(queuedApps, item, new ItemComparator2(this));

				if (pos < 0) {
					queuedApps.add(-pos - 1, item);
				} else {
					queuedApps.add(pos + 1, item);
				}
				appsByPackage.put(packageName, item);
			} else {
				queuedApps.add(item);
				appsByPackage.put(packageName, item);
			}

			return true;
		}
	}

	/**
	 * Same insertion as addToQueue, but it first rejects an item whose package is already indexed
	 * at the same version in either list. With update false a different version of a package ends
	 * up in installedApps twice while the index points to the newest item. With update true the
	 * older entry is removed first.
	 */
	private boolean addToList(InstalledApp item, boolean sort, boolean update) {
		synchronized (cacheLock) {
			if (item == null) {
				Logger.logWarn("App item to add cannot be null!");
				return false;
			}

			String packageName = item.getPackageName();
			if (packageName == null) {
				Logger.logWarn("Package name of app item to add cannot be null!");
				return false;
			}

			InstalledApp existingItem = (InstalledApp) appsByPackage.get(packageName);
			if ((existingItem != null) && (existingItem.getVersionCode() == item.getVersionCode())) {
				Logger.logWarn("Package " + packageName + "[" + item.getVersionCode() + "] to add already exists in cache.");
				return false;
			}
			if (update) {
				for (int i = 0; i < installedApps.size(); i++) {
					InstalledApp oldItem = (InstalledApp) installedApps.get(i);
					if (packageName.equals(oldItem.getPackageName())) {
						installedApps.remove(i);
						break;
					}
				}
			}
			if (sort) {
				int pos = (int) Collections.binarySearch(installedApps, item, new ItemComparator2(this));

				if (pos < 0) {
					installedApps.add(-pos - 1, item);
				} else {
					installedApps.add(pos + 1, item);
				}
				appsByPackage.put(packageName, item);
			} else {
				installedApps.add(item);
				appsByPackage.put(packageName, item);
			}

			return true;
		}
	}

	/**
	 * Sorts in place under the list's monitor and returns the live list, not a copy.
	 */
	private List getSortedQueue() {
		synchronized (queuedApps) {
			Collections.sort(queuedApps, new ItemComparator2(this));
		}
		return queuedApps;
	}

	private List getSortedApps() {
		synchronized (installedApps) {
			Collections.sort(installedApps, new ItemComparator2(this));
		}
		return installedApps;
	}

	/**
	 * Returns false, after logging, when the package is not indexed; otherwise delegates to
	 * removeItem.
	 */
	private boolean removeApp(String packageName) {
		InstalledApp existingItem = (InstalledApp) appsByPackage.get(packageName);

		if (existingItem == null) {
			Logger.logDebug("App " + packageName + " not found in manage data cache!");

			return false;
		}

		return removeItem(existingItem);
	}

	/**
	 * Removes the item from installedApps, or from queuedApps when it was not there. It also
	 * removes any entry in updatesList and ignoredUpdates equal to an AppTask that carries only
	 * the package name, and drops the name from the skip set. updateItems keeps its entry. Always
	 * returns true.
	 */
	private boolean removeItem(InstalledApp item) {
		synchronized (cacheLock) {
			if (!installedApps.remove(item)) {
				queuedApps.remove(item);
			}
			appsByPackage.remove(item.getPackageName());
			AppTask dl = new AppTask();
			dl.setPackageName(item.getPackageName());
			updatesList.remove(dl);
			ignoredUpdates.remove(dl);
			skipPackages.remove(item.getPackageName());

			return true;
		}
	}

	/**
	 * Clears the flags before the lists, so readers checking listsReady fall back to building
	 * their own groups. snapshot and the update state are left as they are.
	 */
	private void clearAll() {
		loaded.set(false);
		listsReady.set(false);
		loadComplete.set(false);

		installedApps.clear();
		queuedApps.clear();
		appsByPackage.clear();
		listedApps.clear();
		checksumCache.clear();
	}

	/**
	 * Handles a package that was added or replaced. An empty name is logged and ignored. When no
	 * PackageInfo is found, a placeholder with versionName "-1" and version 0 is treated as a user
	 * app. Non-system and updated system packages are written to the database and the list. Other
	 * system packages are removed and re-queued. With self true the old entry is removed first, so
	 * the same-version check in addToList does not reject the new item. Listeners are told in
	 * every non-empty case.
	 */
	public void addPackage(String packageName, boolean self) {
		if (StringUtils.isEmpty(packageName)) {
			Logger.logDebug("Added packageName is " + packageName + "!");
			return;
		}
		PackageInfo packageInfo = HardwareInfo.getPackageInfo(context, packageName);
		PackageManager packageManager = context.getPackageManager();
		boolean hasPackage = true;
		if (packageInfo == null) {
			Logger.logDebug("PackageInfo of " + packageName + " is null!");
			packageInfo = new PackageInfo();
			packageInfo.packageName = packageName;
			packageInfo.versionName = "-1";
			packageInfo.versionCode = 0;
		} else {
			// True for non-system packages and for system packages that have an installed update.
			hasPackage = (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
		}
		if (hasPackage) {
			if (self) {
				refreshPackage(packageInfo.packageName);
				applyInstalledPackage(packageInfo, self, packageManager);
			} else {
				applyInstalledPackage(packageInfo, self, packageManager);
			}
		} else {
			removeDeletedPackage(packageName);
			addNewPackage(packageInfo, packageManager);
		}
		notifyPackageChanged(packageInfo, self);
	}

	/**
	 * With self true only listeners are notified; otherwise the database, saved file, lists and
	 * server are updated first.
	 */
	public void removePackage(String packageName, boolean self) {
		if (StringUtils.isEmpty(packageName)) {
			Logger.logDebug("Removed packageName is " + packageName + "!");
			return;
		}

		if (!self) {
			removeDeletedPackage(packageName);
		}
		notifyPackageRemoved(packageName, self);
	}

	/**
	 * Reads the stored row only to get its size, which stays -1 when there is no row. It then
	 * deletes the row and the saved file entry, sends SoftInstallRequest with the value 0 (the
	 * install path sends 1) and removes the item under the loaded monitor. Finally listedApps is
	 * regrouped.
	 */
	private void removeDeletedPackage(String packageName) {
		AppDatabase db = openDatabase();
		InstalledApp app = (InstalledApp) db.queryOne(new String[] { "aid" }, "package_name='" + packageName + "'");
		long size = -1L;
		if (app != null) {
			Logger.logDebug("Removed packageName " + packageName + " is not found in table!");
			size = app.getSize();
			db.deleteWhere("package_name", new Object[] { packageName });
		}
		deleteSavedApp(packageName);

		SoftInstallRequest request = new SoftInstallRequest(this.context);
		request.setParams(packageName, Long.valueOf(size), Integer.valueOf(0)).execute();
		synchronized (loaded) {
			removeApp(packageName);
		}
		refreshVisible();
	}

	/**
	 * Writes the installed package to the database, updating the row and inserting one when no row
	 * changed, and to the saved file. It then adds the item to the list under the loaded monitor
	 * and loads its details. When a download task matches the package and version, the task id is
	 * stored through setSize, the installed notification may be shown, and the task is deleted
	 * after the monitor is released. editDatabase is passed to addToList as its update flag.
	 */
	private void applyInstalledPackage(PackageInfo packageInfo, boolean editDatabase, PackageManager packageManager) {
		DownloadManager downloadManager = DownloadManager.getInstance(context);
		DownloadTask currentTask = downloadManager.findByPackage(packageInfo.packageName, packageInfo.versionCode);
		Logger.logInfo("Package v[" + packageInfo.versionCode + "], Task v[" + (currentTask == null ? "null" : currentTask.getVersionCode()) + "]");
		Logger.logInfo("Package vn[" + packageInfo.versionName + "], Task vn[" + (currentTask == null ? "null" : currentTask.getVersionName()) + "]");
		boolean updateReady = currentTask != null;
		InstalledApp item = InstalledApp.fromPackageInfo(packageInfo, packageManager);
		if (updateReady) {
			item.setSize(currentTask.getId());
		}
		if (openDatabase().updateWhere(item, "package_name", packageInfo.packageName) < 1) {
			openDatabase().insert(item);
		}
		saveApp(item);
		synchronized (loaded) {
			if (updateReady) {
				addToList(item, true, editDatabase);
				if (config.isAutoInstall()) {
					DownloadNotifier.getInstance(context).showInstalled(currentTask.getId(), currentTask.getPackageName(), currentTask.getAppLabel());
				}
			} else {
				addToList(item, true, editDatabase);
			}
			loadAppInfo(item);
			refreshVisible();
		}
		if (updateReady) {
			downloadManager.deleteDownload(currentTask);
		}
		SoftInstallRequest request = new SoftInstallRequest(this.context);
		request.setParams(item.getPackageName(), Long.valueOf(item.getSize()), Integer.valueOf(1)).execute();
	}

	/**
	 * Update true replaces any earlier queue entry for the package before the details load.
	 */
	private void addNewPackage(PackageInfo packageInfo, PackageManager packageManager) {
		synchronized (loaded) {
			InstalledApp item = InstalledApp.fromPackageInfo(packageInfo, packageManager);
			addToQueue(item, true, true);
			loadAppInfo(item);
		}
	}

	/**
	 * Only drops the cached entry; addPackage re-adds it right after.
	 */
	private void refreshPackage(String packageName) {
		synchronized (loaded) {
			removeApp(packageName);
		}
	}

	/**
	 * On API 9 and later this opens the system app details screen. On API 8 it starts the settings
	 * component with a "pkg" extra, and on earlier levels it does nothing. The new-task flag is
	 * needed because the context may not be an Activity.
	 */
	public void openAppSettings(InstalledApp item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", item.getPackageName(), null));

			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {

			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

			intent.putExtra("pkg", item.getPackageName());

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Hands the names to AppInfoLoader through SerialTaskExecutor; the caller does not wait for
	 * the work.
	 */
	public void addPackagesAsync(String[] packages) {
		SerialTaskExecutor.execute(new AppInfoLoader(this, packages));
	}

	public void removePackagesAsync(String[] packages) {
		SerialTaskExecutor.execute(new AppInfoLoader2(this, packages));
	}

	/**
	 * With a non-empty array it regroups listedApps from installedApps minus the named packages. A
	 * null or empty array leaves listedApps as it is. Either way the caller gets a copy.
	 */
	public List filterOut(String[] packages) {
		if ((packages != null) && (packages.length > 0)) {
			List filteredApps = new ArrayList(this.installedApps);
			removeNamed(filteredApps, packages);
			if (listedApps != null) {
				listedApps.clear();
			}
			queryApps(0, filteredApps);
		}
		return new ArrayList(listedApps);
	}

	/**
	 * Each name removes the first element that equals a probe item carrying only that package
	 * name.
	 */
	private void removeNamed(List apps, String[] packages) {
		for (String packageName : packages) {
			InstalledApp app = new InstalledApp();
			app.setPackageName(packageName);
			apps.remove(app);
		}
	}

	/**
	 * Only the first name is checked, so the array must not be empty. A cached package only
	 * regroups listedApps. Otherwise a full rebuild runs, which clears listedApps without
	 * regrouping it, so the copy returned in that case is empty.
	 */
	public List getAppsFor(String[] packages) {
		InstalledApp item = new InstalledApp();
		item.setPackageName(packages[0]);
		if (installedApps.contains(item)) {
			refreshVisible();
		} else {
			refreshFromSystem(true);
		}
		return new ArrayList(listedApps);
	}

	/**
	 * Loads the cache if needed. With copy or v a new snapshot is taken; otherwise the previous
	 * shared snapshot is returned. With v this app's own package is removed from that returned
	 * list.
	 */
	private List getInstalledApps(boolean v, boolean copy) {
		refreshFromSystem(false);

		List apps;
		if ((copy) || (v)) {
			snapshot = new ArrayList<InstalledApp>(installedApps);
			apps = snapshot;
		} else {
			apps = snapshot;
		}
		if (v) {
			for (int i = 0; i < apps.size(); i++) {
				InstalledApp item = (InstalledApp) apps.get(i);

				if (context.getPackageName().equals(item.getPackageName())) {
					apps.remove(i);
					break;
				}
			}
		}
		return apps;
	}

	public List getApps() {
		return new ArrayList(listedApps);
	}

	/**
	 * Before loadAllAppInfo has grouped the apps, every user app goes under one "#" header. An
	 * empty cache gives an empty list.
	 */
	public List getAppList(boolean v, boolean systemed) {
		List display;
		if (listsReady.get()) {
			display = new ArrayList(listedApps);
		} else {
			List apps = getInstalledApps(v, true);
			display = new ArrayList();
			if ((apps != null) && (apps.size() > 0)) {
				ListHeaderItem header = new ListHeaderItem();
				header.setTitle("#");
				header.setItems(apps);
				display.add(header);
			}
		}
		return display;
	}

	/**
	 * Returns an empty string when delta updates are off or the package is unknown. Otherwise the
	 * APK hash is computed once per package and cached, including an empty result, until the next
	 * rebuild.
	 */
	public String getAppChecksum(String packageName) {
		if (!canUpdate()) {
			return "";
		}

		InstalledApp app = getApp(packageName);
		if (app == null) {
			return "";
		}

		String hmac = (String) checksumCache.get(packageName);
		if (hmac == null) {
			ApplicationInfo applicationInfo = app.getApplicationInfo();
			if ((applicationInfo != null) && (applicationInfo.publicSourceDir != null)) {
				hmac = FileHasher.hashFile(new File(applicationInfo.publicSourceDir));
			}
			if (hmac == null) {
				hmac = "";
			}
			checksumCache.put(packageName, hmac);
		}
		return hmac;
	}

	/**
	 * Regroups from a copy, so queryApps removing this app's own package does not touch
	 * installedApps.
	 */
	private void refreshVisible() {
		listedApps.clear();

		queryApps(0, new ArrayList(installedApps));
	}

	/**
	 * A null name returns null without loading; any other name triggers the lazy load first.
	 */
	public InstalledApp getApp(String packageName) {
		if (packageName == null) {
			return null;
		}
		refreshFromSystem(false);
		InstalledApp item = (InstalledApp) appsByPackage.get(packageName);
		return item;
	}

	/**
	 * Looks the item up by name, then checks whether that same object is in the queue.
	 */
	public boolean isQueued(String packageName) {
		refreshFromSystem(false);
		InstalledApp item = (InstalledApp) appsByPackage.get(packageName);
		return item == null ? false : queuedApps.contains(item);
	}

	public Integer getVersionCode(String packageName) {
		InstalledApp item = getApp(packageName);
		return item == null ? null : Integer.valueOf(item.getVersionCode());
	}

	public String getVersionName(String packageName) {
		InstalledApp item = getApp(packageName);
		return item == null ? null : item.getVersionName();
	}

	public boolean hasVersion(String packageName, int versionCode) {
		return matchesVersion(packageName, versionCode, false);
	}

	/**
	 * With greaterThan true the result is true when the installed version is at least versionCode,
	 * not strictly greater; otherwise the versions must be equal. Example: installed 5 against 5
	 * is true either way, and against 6 it is false. An unknown package always gives false.
	 */
	public boolean matchesVersion(String packageName, int versionCode, boolean greaterThan) {
		boolean returned = true;
		InstalledApp item = getApp(packageName);
		if (greaterThan) {
			returned = (item == null) || (item.getVersionCode() < versionCode) ? false : true;
		} else {
			returned = (item == null) || (item.getVersionCode() != versionCode) ? false : true;
		}
		return returned;
	}

	/**
	 * Asks PackageManager directly instead of the cache, so it also works for packages not yet
	 * loaded.
	 */
	public boolean isOnSdCard(String packageName) {
		try {
			return InstalledApp.isInstalledOnSdCard(context.getPackageManager().getPackageInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isCached(String packageName) {
		return getApp(packageName) != null;
	}

	/**
	 * True when a MAIN/LAUNCHER activity resolves within the package, or when the query returns
	 * null; false when there is no PackageManager.
	 */
	public boolean hasLauncher(String packageName) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setPackage(packageName);
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			result = (apps == null) || (apps.size() > 0);
		}
		return result;
	}

	/**
	 * Runs under the updateRunning monitor. update true always starts a new check, while false
	 * runs only when no check has happened since the last reset. The request in loadUpdates
	 * completes before the lists are sorted, updateDone is set and listeners get the total
	 * accepted count and the active count. The delta check is scheduled last.
	 */
	private void runUpdate(boolean update, String emailAddress) {
		synchronized (updateRunning) {
			if ((update) || (!updateRunning.get())) {
				resetUpdates();

				loadUpdates(emailAddress);
				updateRunning.set(true);

				getSortedQueue();

				getSortedApps();

				updateDone = true;
				notifyUpdateCount(updateItems.size(), updatesList.size(), emailAddress);
				scheduleRefresh();
			}
		}
	}

	/**
	 * Tasks with a null name are logged and dropped. When a segmented task's app already has a
	 * download that is not segmented, the task's delta flag is cleared to match that download.
	 * Each task goes into updateItems and into exactly one of the two lists, according to the skip
	 * set.
	 */
	private void addUpdateItem(AppTask task) {
		if (task == null) {
			Logger.logWarn("Update item to add cannot be null!");
			return;
		}

		String packageName = task.getPackageName();
		if (packageName == null) {
			Logger.logWarn("Package name of update item to add cannot be null!");
			return;
		}

		long id = task.getId();
		if ((task.isSegmented()) && (canDiff(id))) {
			DownloadManager dm = DownloadManager.getInstance(context);
			DownloadTask dlTask = dm.getDownloadInfo(id);

			if ((dlTask != null) && (!dlTask.isSegmented())) {
				task.setDeltaAvailable(false);
			}
		}
		updateItems.put(packageName, task);

		if (!skipPackages.contains(packageName))
			updatesList.add(task);
		else
			ignoredUpdates.add(task);
	}

	/**
	 * Clears the update state and the running flag; hiddenPackages and latestVersion stay as they
	 * are.
	 */
	private void resetUpdates() {
		updateRunning.set(false);
		updateDone = false;
		skipPackages.clear();
		updatesList.clear();
		ignoredUpdates.clear();
		updateItems.clear();
	}

	/**
	 * Delegates to markUpdated with a fixed value, which is stored through the record's setSize.
	 */
	public void scheduleUpdate(String[] packages) {
		markUpdated(packages, 642816000000L);
	}

	/**
	 * Records each package in SettingsDao, updating an existing row or inserting one, and then
	 * moves the packages to the ignored list. success is changed only by inserts and keeps the
	 * result of the last one. Example: a failed first insert followed by a successful second gives
	 * true.
	 */
	public void markUpdated(String[] packages, long date) {
		SettingsDao cfgDao = SettingsDao.getInstance(context);
		boolean success = true;
		for (int i = 0; i < packages.length; i++) {
			IgnoreRecord pd = new IgnoreRecord();
			pd.setName(packages[i]);
			pd.setTimestamp(System.currentTimeMillis());
			pd.setSize(date);

			if (cfgDao.updateRow(pd, "package_name", packages[i]) <= 0L) {
				success = cfgDao.insert(pd) != -1L ? true : false;
			}
		}
		if (success) {
			applyUpdates(packages, false);
		}
	}

	/**
	 * Deletes each package's SettingsDao row and moves the packages back to the active list only
	 * when the deleted count equals the name count. Example: three names and three rows pass; a
	 * missing row or a repeated name does not.
	 */
	public void confirmUpdates(String[] packages) {
		SettingsDao cfgDao = SettingsDao.getInstance(context);
		int numRows = 0;
		for (String pkg : packages) {
			numRows += cfgDao.deleteWhere("package_name='" + pkg + "'");
		}
		if (numRows == packages.length) {
			applyUpdates(packages, true);
		}
	}

	/**
	 * Listeners receive the active count after all moves are done.
	 */
	private void applyUpdates(String[] packages, boolean allow) {
		for (String name : packages) {
			setUpdateState(name, allow);
		}
		notifyUpdateState(updatesList.size());
	}

	/**
	 * A task moves only when the skip set actually changes, so repeated calls never duplicate list
	 * entries. A package with no task only has its skip flag changed.
	 */
	private void setUpdateState(String packageName, boolean allow) {
		if (packageName == null) {
			return;
		}

		if (allow) {
			if (skipPackages.remove(packageName)) {
				AppTask task = (AppTask) updateItems.get(packageName);
				if (task != null) {
					ignoredUpdates.remove(task);
					updatesList.add(task);
				}
			}
		} else if (skipPackages.add(packageName)) {
			AppTask task = (AppTask) updateItems.get(packageName);
			if (task != null) {
				updatesList.remove(task);
				ignoredUpdates.add(task);
			}
		}
	}

	/**
	 * Waits by polling every 100 ms until loadAllAppInfo has finished; interrupts are logged and
	 * the wait continues. This app's own package is left out. User apps get flag state 1 when
	 * their size is not -1 and 0 otherwise, and queued packages always get 0. A null list still
	 * sets the flags.
	 */
	private void collectApps(List packages) {
		refreshFromSystem(false);

		while (!loadComplete.get()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Logger.logError(e);
			}
		}

		List<InstalledApp> apps = new ArrayList<InstalledApp>(installedApps);
		List<InstalledApp> queued = new ArrayList<InstalledApp>(queuedApps);

		for (InstalledApp item : apps) {

			if (context.getPackageName().equals(item.getPackageName())) {
				continue;
			}

			if (item.getSize() != -1L) {
				item.setFlagState(1);
			} else {
				item.setFlagState(0);
			}

			if (packages != null) {
				packages.add(item);
			}
		}

		for (InstalledApp item : queued) {

			if (context.getPackageName().equals(item.getPackageName())) {
				continue;
			}

			item.setFlagState(0);

			if (packages != null)
				packages.add(item);
		}
	}

	/**
	 * Replaces the skip set with the names from SettingsDao plus this app's own package, so the
	 * app's own update always goes to ignoredUpdates. The collected apps are sent with
	 * SoftUpdateRequest, which fills the updated and ignored lists. Only tasks for packages still
	 * in the cache are accepted, and ignored names are appended to hiddenPackages.
	 */
	private void loadUpdates(String emailAddress) {
		SettingsDao cfgDao = SettingsDao.getInstance(context);

		skipPackages = cfgDao.getPackageNames();
		skipPackages.add(context.getPackageName());

		List packages = new ArrayList();
		collectApps(packages);

		List updated = new ArrayList();
		List ignored = new ArrayList();
		SoftUpdateRequest request = new SoftUpdateRequest(this.context, emailAddress);
		request.setParams(new Object[] { packages }).setResponseParams(updated, ignored).requestNetwork(true);

		if (updated != null) {
			for (Iterator iterator = updated.iterator(); iterator.hasNext();) {
				AppTask task = (AppTask) iterator.next();
				if (isCached(task.getPackageName())) {
					addUpdateItem(task);
				}
			}
		}
		if (ignored != null) {
			for (Iterator iterator = ignored.iterator(); iterator.hasNext();) {
				String pkg = (String) iterator.next();
				hiddenPackages.add(pkg);
			}
		}
	}

	public AppTask getUpdateItem(String packageName) {
		return packageName == null ? null : (AppTask) updateItems.get(packageName);
	}

	/**
	 * Clears refreshPending. A new delta check is started only when none is recorded; otherwise
	 * the request is remembered in pendingRefresh.
	 */
	final void scheduleRefresh() {
		refreshPending = false;
		if (refreshTask == null) {
			refreshTask = new CheckDeltaUpdatesRunnable(this);
			SerialTaskExecutor.execute(this.refreshTask, new DeltaUpdateResetCallback(this));
		} else {
			pendingRefresh = true;
		}
	}

	/**
	 * Does nothing once a check has run, until clearUpdates resets the state; refreshAll always
	 * runs.
	 */
	public void refresh() {
		runUpdate(false, null);
	}

	public boolean isVisible(String packageName) {
		return !hiddenPackages.contains(packageName);
	}

	public void refreshAll() {
		refreshWith(null);
	}

	public void refreshWith(String emailAddress) {
		runUpdate(true, emailAddress);
	}

	/**
	 * Takes the same monitor as runUpdate, so it never clears lists while a check is filling them.
	 */
	public void clearUpdates() {
		synchronized (updateRunning) {
			resetUpdates();
		}
	}

	/**
	 * Read-only view of the live list, so later moves show through it.
	 */
	public List getUpdateList() {
		return Collections.unmodifiableList(updatesList);
	}

	/**
	 * Ignored updates minus those whose version, or a newer one, is already installed; i--
	 * revisits the index that a removal shifted.
	 */
	public List getPendingUpdates() {
		List pending = new ArrayList(ignoredUpdates);
		for (int i = 0; i < pending.size(); i++) {
			AppTask dl = (AppTask) pending.get(i);
			if (matchesVersion(dl.getPackageName(), dl.getVersionCode(), true)) {
				pending.remove(i);
				i--;
			}
		}
		return pending;
	}

	/**
	 * False for a package that is not cached.
	 */
	public boolean isOlderThan(String packageName, int versionCode) {
		boolean result = false;
		Integer version = getVersionCode(packageName);
		if ((version != null) && (version.intValue() < versionCode)) {
			result = true;
		}
		return result;
	}

	/**
	 * Drops updates that are already installed at that version or newer, then puts updates with a
	 * delta size first.
	 */
	public List getVisibleUpdates() {
		List notified = new ArrayList(getUpdateList());
		for (int i = 0; i < notified.size(); i++) {
			AppTask dl = (AppTask) notified.get(i);
			if (matchesVersion(dl.getPackageName(), dl.getVersionCode(), true)) {
				notified.remove(i);
				i--;
			}
		}

		sortAndFilter(notified);

		return notified;
	}

	public int getUpdateCount() {
		int count = getVisibleUpdates().size();
		return count;
	}

	/**
	 * Stores the auto-update setting and tells refresh listeners to reread state.
	 */
	public void setOption(boolean enabled) {
		ConfigManager.getInstance(context).setAutoUpdate(enabled);
		notifyRefreshListeners();
	}

	public void setOptionLong(long appId, boolean allowed) {
		ConfigManager.getInstance(context).setDeltaFlag(appId, allowed);
		notifyRefreshListeners();
	}

	/**
	 * Delta updates need both the native BSDiff library loaded and the global setting on; canDiff
	 * checks the per-app setting instead.
	 */
	public boolean canUpdate() {
		return (BSDiff.isLoaded()) && (ConfigManager.getInstance(context).isDeltaEnabled());
	}

	public boolean canDiff(long appId) {
		return (BSDiff.isLoaded()) && (ConfigManager.getInstance(context).isDeltaAllowed(appId));
	}

	/**
	 * Shows the full size struck through next to the delta size when one is known, otherwise the
	 * plain formatted size.
	 */
	public static CharSequence formatDelta(ActivityContext ctx, int displayedSize, long appId) {
		Integer delta = getInstance(ctx).getDeltaVersion(appId);

		CharSequence size = delta != null ? SizeFormatter.buildStrikethroughSize(ctx.getAppContext(), displayedSize, delta.intValue(), ctx.getColor(R.color.item_delta_text), false) : SizeFormatter.formatSize(displayedSize);

		return size;
	}

	/**
	 * An existing download wins: its segment size when segmented, else null. Without one, and only
	 * after an update check with delta enabled, updatesList and then ignoredUpdates are scanned
	 * for the id, and the first match decides. The task's delta size is returned only when that
	 * exact version is not installed, the app may diff and the task is segmented. Example:
	 * installed version equals the task's version, so null.
	 */
	public Integer getDeltaVersion(long appId) {
		Integer diff = null;

		DownloadManager dm = DownloadManager.getInstance(context);
		DownloadTask dlTask = dm.getDownloadInfo(appId);

		if (dlTask != null) {
			if (dlTask.isSegmented())
				diff = Integer.valueOf(dlTask.getSegmentSize());
		} else if ((updateDone) && (canUpdate())) {
			for (int i = 0; i < updatesList.size(); i++) {
				AppTask task = (AppTask) updatesList.get(i);
				if (task.getId() == appId) {
					if (!hasVersion(task.getPackageName(), task.getVersionCode())) {
						if ((canDiff(appId)) && (task.isSegmented()) && (dlTask != null)) {
							dlTask.setSegmented(task.isSegmented());
							dlTask.setSegmentSize(task.getDeltaSize());
						}

						if ((canDiff(appId)) && (task.isSegmented())) {
							return task.getDeltaSize();
						}
					}
					return diff;
				}
			}
			for (int i = 0; i < ignoredUpdates.size(); i++) {
				AppTask task = (AppTask) ignoredUpdates.get(i);
				if (task.getId() == appId) {
					if ((!hasVersion(task.getPackageName(), task.getVersionCode())) && (canDiff(appId)) && (task.isSegmented())) {
						diff = task.getDeltaSize();
					}
					return diff;
				}
			}
		}
		return diff;
	}

	public ExtendedItem getLatestInfo() {
		return latestVersion;
	}

	public void setLatestInfo(ExtendedItem item) {
		latestVersion = item;
	}

	public void checkForUpdate(boolean v) {
		fetchUpdate(v, null);
	}

	/**
	 * A 200 status stores the fetched item and either opens MarketUpdateDialog as a new task (a
	 * start failure is logged) or posts the update notification. The status code is returned in
	 * every case.
	 */
	public int fetchUpdate(boolean v, String emailAddress) {
		MarketUpdateRequest request = new MarketUpdateRequest(context, emailAddress);

		ExtendedItem item = new ExtendedItem();
		int statusCode = request.setResponseParams(item).execute();
		if ((statusCode == 200) && (item != null)) {
			latestVersion = item;

			if (v) {
				Intent intent = new Intent(context, MarketUpdateDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.logError(e);
				}
			} else {
				DownloadNotifier.getInstance(context).showUpdateAvailable(emailAddress);
			}
		}
		return statusCode;
	}

	public Context getContext() {
		return context;
	}

	public Resources getResources() {
		return context.getResources();
	}

	/**
	 * Null and duplicate listeners are ignored; the same pattern is used by every add method
	 * below.
	 */
	public void addPackageListener(PackageListener2 listener) {
		synchronized (appListeners) {
			if ((listener == null) || (appListeners.contains(listener))) {
				return;
			}
			appListeners.add(listener);
		}
	}

	public void removePackageListener(PackageListener2 listener) {
		synchronized (appListeners) {
			appListeners.remove(listener);
		}
	}

	/**
	 * Callbacks run on the caller's thread while holding the list's lock. A callback that adds or
	 * removes a listener of the same list during the loop makes the iterator throw
	 * ConcurrentModificationException.
	 */
	private void notifyPackageChanged(PackageInfo packageInfo, boolean selfUninstall) {
		synchronized (appListeners) {
			for (PackageListener2 listener : (List<PackageListener2>) appListeners) {
				listener.onPackageInfo(packageInfo, selfUninstall);
			}
		}
	}

	private void notifyPackageRemoved(String packageName, boolean selfUninstall) {
		synchronized (appListeners) {
			for (PackageListener2 listener : (List<PackageListener2>) appListeners) {
				listener.onPackageName(packageName, selfUninstall);
			}
		}
	}

	public void addItemListener(ListCallback listener) {
		synchronized (itemListeners) {
			if ((listener == null) || (itemListeners.contains(listener))) {
				return;
			}
			itemListeners.add(listener);
		}
	}

	private void notifyAppChanged(InstalledApp selection) {
		synchronized (itemListeners) {
			for (ListCallback listener : (List<ListCallback>) itemListeners) {
				listener.onItemSelected(selection);
			}
		}
	}

	private void notifyLoaded() {
		synchronized (itemListeners) {
			for (ListCallback listener : (List<ListCallback>) itemListeners) {
				listener.onRefresh();
			}
		}
	}

	public void addUpdateListener(StatusListener v) {
		synchronized (updateListeners) {
			if ((v == null) || (updateListeners.contains(v))) {
				return;
			}
			updateListeners.add(v);
		}
	}

	public void removeUpdateListener(StatusListener listener) {
		synchronized (updateListeners) {
			updateListeners.remove(listener);
		}
	}

	private void notifyUpdateCount(int listedCount, int activeCount, String emailAddress) {
		synchronized (updateListeners) {
			for (StatusListener listener : (List<StatusListener>) updateListeners) {
				listener.onItemChanged(listedCount, activeCount, emailAddress);
			}
		}
	}

	private void notifyUpdateState(int updateState) {
		synchronized (updateListeners) {
			for (StatusListener listener : (List<StatusListener>) updateListeners) {
				listener.onDownloadCountChanged(updateState);
			}
		}
	}

	public void addRefreshListener(RefreshListener2 listener) {
		synchronized (refreshListeners) {
			if ((listener == null) || (refreshListeners.contains(listener))) {
				return;
			}
			refreshListeners.add(listener);
		}
	}

	public void removeRefreshListener(RefreshListener2 listener) {
		synchronized (refreshListeners) {
			refreshListeners.remove(listener);
		}
	}

	void notifyRefreshListeners() {
		synchronized (refreshListeners) {
			for (RefreshListener2 listener : (List<RefreshListener2>) refreshListeners) {
				listener.onRefresh();
			}
		}
	}

	/**
	 * The path is the log directory plus the account key plus ".ist". The directories are created
	 * on every call, and a different account key gives a different file.
	 */
	public File getStorageFile() {
		String filePath = StoragePaths.getLogDirPath();
		FileUtils.createDirs(filePath);
		String commonPackageNameSuffix = ConfigManager.getInstance(context).getAccountKey();
		File file = new File(filePath + commonPackageNameSuffix + ".ist");
		return file;
	}

	public void addListener(DownloadStatusListener listener) {
		synchronized (packageListeners) {
			if ((listener == null) || (packageListeners.contains(listener))) {
				return;
			}
			packageListeners.add(listener);
		}
	}

	public void notifyAdded(String[] packages) {
		synchronized (packageListeners) {
			for (DownloadStatusListener listener : (List<DownloadStatusListener>) packageListeners) {
				listener.onAdded(packages);
			}
		}
	}

	public void notifyRemoved(String[] packages) {
		synchronized (packageListeners) {
			for (DownloadStatusListener listener : (List<DownloadStatusListener>) packageListeners) {
				listener.onRemoved(packages);
			}
		}
	}

	/**
	 * Each property value is one comma-separated app line keyed by package name. A value that
	 * parses to null makes the file be rebuilt from the database and read again recursively, and
	 * that result replaces the map. A missing or empty file gives an empty map. Other errors are
	 * logged, and the entries read so far are returned.
	 */
	private Map loadSavedApps(Context context) {
		FileInputStream is = null;
		Map cache = new HashMap();
		File file = getStorageFile();
		if ((file.exists()) && (file.isFile()) && (file.length() > 0L)) {
			try {
				is = new FileInputStream(file);
				Properties props = new Properties();
				props.load(is);
				Enumeration vals = props.elements();
				while (vals.hasMoreElements()) {
					String obj = (String) vals.nextElement();
					InstalledApp app = parseSavedApp(obj);
					if (app == null) {
						props.clear();
						rewriteStorage(context, file);
						cache = loadSavedApps(context);
						break;
					}
					cache.put(app.getPackageName(), app);
				}
			} catch (FileNotFoundException e) {
				Logger.logError(e);
			} catch (Throwable e) {
				Logger.logError(e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.logError(e);
					}
				}
			}
		}

		return cache;
	}

	/**
	 * The fields are size, package, version code, version name, modified time and label, split on
	 * every comma, so a label containing a comma keeps only its first piece. A line with fewer
	 * than six fields is logged but still returns the partly filled item. Only an empty line gives
	 * null. Example: "12,pkg,5,1.0,1000,Calc" gives size 12 and version 5.
	 */
	private InstalledApp parseSavedApp(String line) {
		InstalledApp app = null;
		if (!StringUtils.isEmpty(line)) {
			String[] parts = line.split(",");
			try {
				app = new InstalledApp();
				app.setSize(StringUtils.parseLong(parts[0]));
				app.setPackageName(parts[1]);
				app.setVersionCode(StringUtils.parseInt(parts[2]));
				app.setVersionName(parts[3]);
				app.setModifiedTime(StringUtils.parseLong(parts[4]));
				app.setLabel(parts[5]);
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.logError(e);
			}
		}
		return app;
	}

	/**
	 * Recreates the file empty and then saves every database row. saveApp returns early without an
	 * SD card, in which case the file stays empty.
	 */
	private void rewriteStorage(Context context, File file) {
		AppDatabase db = AppDatabase.getInstance(context);
		try {
			if (file == null) {
				file = getStorageFile();
			}
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			List apps = db.queryAll();
			if (apps != null) {
				for (InstalledApp app : (List<InstalledApp>) apps) {
					saveApp(app);
				}
			}
		} catch (IOException e) {
			Logger.logError(e);
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}

	/**
	 * Does nothing without an SD card. Field order matches parseSavedApp; the fifth field is
	 * written from getLastModified and read back into setModifiedTime.
	 */
	public void saveApp(InstalledApp app) {
		if (!StoragePaths.isSdCardAvailable()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(app.getSize()).append(',').append(app.getPackageName()).append(',').append(app.getVersionCode()).append(',').append(app.getVersionName()).append(',').append(app.getLastModified()).append(',').append(app.getLabel());

		File file = getStorageFile();
		FileUtils.writeText(file, app.getPackageName(), sb.toString(), null);
	}

	/**
	 * Loads the whole file, removes the package key and stores the rest. The file is not rewritten
	 * when the key is absent, and errors are logged.
	 */
	public void deleteSavedApp(String packageName) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File file = getStorageFile();
			if (!file.exists()) {
				return;
			}
			fileInputStream = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fileInputStream);

			if (!props.containsKey(packageName)) {
				return;
			}
			props.remove(packageName);
			fileOutputStream = new FileOutputStream(file);
			props.store(fileOutputStream, null);
		} catch (FileNotFoundException e) {
			Logger.logError(e);
		} catch (IOException e) {
			Logger.logError(e);
		} catch (IllegalArgumentException e) {
			Logger.logError(e);
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * The id is held in NameTime's timestamp field, the same field setAppId writes.
	 */
	public Long getAppId(String packageName) {
		Long result;
		// Only hits are cached, so unknown packages query the database on every call. setAppId
		// drops the cached id, so the next call reads the new one from the database.
		if (appIdCache.containsKey(packageName)) {
			result = (Long) appIdCache.get(packageName);
		} else {
			AppIdDatabase db = AppIdDatabase.getInstance(context);
			NameTime nt = (NameTime) db.query("package_name='" + packageName + "'");

			if (nt != null) {
				appIdCache.put(packageName, nt.getTimestamp());
				result = nt.getTimestamp();
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Inserts a row when the package has none, otherwise updates its "aid" column.
	 */
	public void setAppId(String packageName, long appId) {
		AppIdDatabase db = AppIdDatabase.getInstance(context);
		String where = "package_name='" + packageName + "'";

		NameTime nt = (NameTime) db.query(where);

		if (nt == null) {
			nt = new NameTime();
			nt.setTimestamp(appId);
			nt.setName(packageName);
			db.insert(nt);
		} else {
			db.update("aid", appId, where);
		}
		appIdCache.remove(packageName);
	}

	/**
	 * Removes the first entry for this app's own package from the list passed in, so the caller's
	 * list is changed. Sort mode 0 replaces listedApps with alphabetical groups; other modes leave
	 * it and return it. A null list returns null and changes nothing.
	 */
	private List queryApps(int sortMode, List apps) {
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				InstalledApp item = (InstalledApp) apps.get(i);
				if (context.getPackageName().equals(item.getPackageName())) {
					apps.remove(i);
					break;
				}
			}
			switch (sortMode) {
			case 0:
				listedApps = new AlphabeticalList(sortMode, apps, context).buildGroups();
				break;
			default:
				break;
			}
			return listedApps;
		}
		return null;
	}

	/**
	 * Reorders the list in place: tasks with a known delta size first, then the rest, each part
	 * sorted by TitleComparator. A null or empty list is left alone.
	 */
	public void sortAndFilter(List apps) {
		if ((apps == null) || (apps.size() == 0))
			return;
		List updates = new ArrayList();
		List installs = new ArrayList();
		for (Iterator localIterator = apps.iterator(); localIterator.hasNext();) {
			AppTask dl = (AppTask) localIterator.next();
			if (getDeltaVersion(dl.getId()) != null)
				updates.add(dl);
			else {
				installs.add(dl);
			}
		}
		sortList(updates);
		sortList(installs);
		apps.clear();
		apps.addAll(updates);
		apps.addAll(installs);
	}

	public void sortList(List apps) {
		if ((apps == null) || (apps.size() == 0)) {
			return;
		}
		Collections.sort(apps, new TitleComparator(this));
	}

	/**
	 * True only when the stored latest-version info exists and has this id.
	 */
	public boolean isLatestVersion(long appId) {
		if ((latestVersion != null) && (latestVersion.getId() == appId))
			return true;
		return false;
	}

}
