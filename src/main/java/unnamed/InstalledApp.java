/*
 * Describes one installed package for listing; fromPackageInfo fills it from PackageInfo and
 * PackageManager, reading the label, version, source file time and install location. Sorting goes
 * through indexLetter inherited from IndexedItem, so setTitleKey or setIndexByName must run before
 * compareTo is used. Equality is by package name.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class InstalledApp extends IndexedItem implements Comparable {
    private int             versionCode;
    private long            size;
    private long            lastModified;
    private ApplicationInfo applicationInfo;
    private String          label;
    private boolean         onSdCard;
    private int             rank = 0;
    private String          sourceDigest;

    /**
     * Any other type throws ClassCastException from the cast.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((InstalledApp) another);
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setSize(long param) {
        size = param;
    }

    public void setLastModified(long param) {
        lastModified = param;
    }

    public void setApplicationInfo(ApplicationInfo param) {
        applicationInfo = param;
    }

    public void setLabel(String param) {
        label = param;
    }

    public void setOnSdCard(boolean param) {
        onSdCard = param;
    }

    /**
     * Writes the same field as setOnSdCard.
     */
    public void setSdCardFlag(boolean param) {
        onSdCard = param;
    }

    /**
     * Writes the same field as setLastModified.
     */
    public void setModifiedTime(long param) {
        lastModified = param;
    }

    /**
     * The pinyin of the label's start, used for the alphabetical index.
     */
    public void setTitleKey(String key) {
        setIndexByName(key);
    }

    public void setSourceDigest(String digest) {
        sourceDigest = digest;
    }

    /**
     * The digest of the installed APK that the update check sends as its signature.
     */
    public String getSignature() {
        return sourceDigest;
    }

    /**
     * 1 when the APK size is known, else 0.
     */
    public void setFlagState(int state) {
        rank = state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int value) {
        versionCode = value;
    }

    /**
     * Size and file size start at -1, and the sort key is the creation time. A null versionName
     * becomes "", so later string use needs no null check.
     */
    public static InstalledApp fromPackageInfo(PackageInfo info, PackageManager manager) {
        InstalledApp app = new InstalledApp();
        app.setSize(-1L);
        app.setPackageName(info.packageName);
        app.setVersionName(info.versionName == null ? "" : info.versionName);
        app.setVersionCode(info.versionCode);
        app.setSortKey(System.currentTimeMillis());
        app.setAppName(String.valueOf(info.applicationInfo.loadLabel(manager)));
        app.setFileSize(-1);
        app.setApplicationInfo(info.applicationInfo);
        app.setOnSdCard(isInstalledOnSdCard(info));
        app.setLastModified(getSourceLastModified(info));
        return app;
    }

    /**
     * Get the modified time of the apk source
     */
    public static long getSourceLastModified(PackageInfo info) {
        // sourceDir must be non-null or the File constructor throws. A missing file yields 0 from
        // File.lastModified, and the Date round trip returns the same milliseconds.
        String dir = info.applicationInfo.sourceDir;
        File file = new File(dir);
        Date date = new Date(file.lastModified());
        return date.getTime();
    }

    /**
     * Below SDK level 8 it returns false without looking. Otherwise it reads the installLocation
     * field by reflection: null leaves false, -1 or 1 give false, and any other value gives true.
     * Any reflection error is logged and also gives false.
     */
    public static boolean isInstalledOnSdCard(PackageInfo info) {
        boolean onSdCard = false;
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Field field2 = PackageInfo.class.getDeclaredField("installLocation");
                field2.setAccessible(true);
                Integer location = (Integer) field2.get(info);
                if (location != null) {
                    if (location == -1 || location == 1) {
                        onSdCard = false;
                    } else {
                        onSdCard = true;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                onSdCard = false;
            }
        }
        return onSdCard;
    }

    /**
     * Compares only package names; packageName must be non-null on this side.
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof InstalledApp) {
            InstalledApp app = (InstalledApp) object;
            equal = packageName.equals(app.getPackageName());
        } else {
            equal = false;
        }
        return equal;
    }

    /**
     * Case-insensitive comparison of the index labels; both must have been set or this throws
     * NullPointerException.
     */
    public int compareByName(InstalledApp another) {
        return indexLetter.compareToIgnoreCase(another.getIndexLetter());
    }

}
