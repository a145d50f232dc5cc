/*
 * Callback for a package's info or name, each flagged as stale or not.
 */
package unnamed;

import android.content.pm.PackageInfo;

public interface PackageListener2{
	abstract void onPackageInfo(PackageInfo info, boolean stale);
	abstract void onPackageName(String name, boolean stale);
}
