/*
 * Looks up the ApplicationInfo for each given package name and attaches it to the matching
 * InstalledApp in the owner's appsByPackage map. It then tells the owner that those packages were
 * added. The map is updated while holding the owner's cacheLock, and the notification runs after
 * the lock is released.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class AppInfoLoader implements Runnable {

	final String[] packageNames;
	final InstalledAppCache owner;

	AppInfoLoader(InstalledAppCache _host, String[] _packageNames) {
		owner = _host;
		packageNames = _packageNames;
	}

	@Override
	public void run() {
		PackageManager packageManager = owner.context.getPackageManager();
		synchronized (owner.cacheLock) {
			for (String packageName : packageNames) {
				// A package that cannot be found is logged, and its entry, if the map holds one,
				// receives null.
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(e);
				}
				final InstalledApp app = (InstalledApp) owner.appsByPackage.get(packageName);
				if (app != null) {
					app.setApplicationInfo(applicationInfo);
				}
			}
		}
		owner.notifyAdded(packageNames);
	}

}
