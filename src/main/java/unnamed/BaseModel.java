/*
 * Holds the name, package, version, size, extra info and note that subclasses share, with several
 * getter names reading each field, and writes them to a parcel. Subclasses supply the reading
 * side, and the field order in writeToParcel is the contract between the two.
 */
package unnamed;

import android.os.Parcel;

/**
 * The package fields shared by a download task and an installed app, written to a parcel in the
 * order DownloadTaskCreator reads them back.
 */
public abstract class BaseModel {
    protected String appName;
    protected String packageName;
    protected int    packageVersionCode;
    protected String versionName;
    protected int    fileSize;
    protected String extraInfo;
    protected String note;

    public String getAppName() {
        return appName;
    }

    public String getAppLabel() {
        return appName;
    }

    public String getAppTitle() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    /**
     * Index names compare ignoring case; see ItemComparator.
     */
    public String getIndexName() {
        return appName;
    }

    public void setAppName(String value) {
        appName = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackage() {
        return packageName;
    }

    /**
     * Icons of installed packages are loaded by package name.
     */
    public String getIconKey() {
        return packageName;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public int getVersionCode() {
        return packageVersionCode;
    }

    /**
     * Goes through getVersionCode, so a subclass that overrides getVersionCode changes both
     * methods.
     */
    public int getInstalledVersionCode() {
        return getVersionCode();
    }

    public void setPackageVersionCode(int value) {
        packageVersionCode = value;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String value) {
        versionName = value;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getSizeBytes() {
        return fileSize;
    }

    /**
     * Widens the int size to long; the value itself is still limited to the int range, since
     * fileSize is an int.
     */
    public long getSize() {
        return fileSize;
    }

    public void setFileSize(int value) {
        fileSize = value;
    }

    /**
     * Same field as setFileSize; the last call wins.
     */
    public void setApkSize(int value) {
        fileSize = value;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setNote(String value) {
        note = value;
    }

    /**
     * The class does not implement Parcelable itself. Adding, removing or reordering a write here
     * needs the same change where the parcel is read, or every later field is read from the wrong
     * place.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appName);
        out.writeString(packageName);
        out.writeInt(packageVersionCode);
        out.writeString(versionName);
        out.writeInt(fileSize);
        out.writeString(extraInfo);
        out.writeString(note);
    }
}
