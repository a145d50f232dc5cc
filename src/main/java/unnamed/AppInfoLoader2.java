/*
 * Refreshes cached app entries with fresh ApplicationInfo from the PackageManager, then tells the
 * cache owner which packages were processed.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class AppInfoLoader2 implements Runnable {
	
	final String[] packageNames;
	final InstalledAppCache owner;
	
	AppInfoLoader2(InstalledAppCache owner, String[] packageNames){
		this.owner = owner;
		this.packageNames = packageNames;
	}
	
	@Override
	public void run() {
		
		PackageManager manager = owner.context.getPackageManager();
		
		// The lock covers the whole loop, so other holders of cacheLock never see a half-updated
		// batch.
		synchronized (owner.cacheLock) {
			for(String packageName : packageNames){
				ApplicationInfo info = null;
				
				try {
					// A missing package is logged, and its cached entry receives null info.
					info = manager.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(e);
				}
				
				InstalledApp app = (InstalledApp) owner.appsByPackage.get(packageName);
				
				if(app  != null){				
					app.setApplicationInfo(info);
				}
			}
		
		}
		
		owner.notifyRemoved(packageNames);
		
	}
}
