/*
 * Holds one app listing entry and lets Android copy it across a Parcel. writeToParcel emits seven
 * values, and AppEntryCreator reads them back in the same order into a new instance. Two entries
 * are equal when their package names match, and the hash uses the same field so the two stay
 * consistent in sets and maps.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AppEntry implements Parcelable {
    String  packageName;
    String  title;
    String  iconUrl;
    int     versionCode;
    int     position;
    int     size;
    int     sortOrder;
    /**
     * Not written to the parcel, so an entry rebuilt by AppEntryCreator starts with this false.
     */
    private boolean  enabled;
    public static final Creator CREATOR = new AppEntryCreator();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int param) {
        size = param;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String param) {
        packageName = param;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String param) {
        title = param;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int param) {
        versionCode = param;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String param) {
        iconUrl = param;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int param) {
        position = param;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof AppEntry) {
            AppEntry entry = (AppEntry) object;
            equals = packageName.equals(entry.getPackageName());
        } else {
            equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is iconUrl, packageName, title, then the four ints. Any change here must be mirrored
     * in AppEntryCreator.readFromParcel, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(iconUrl);
        out.writeString(packageName);
        out.writeString(title);
        out.writeInt(versionCode);
        out.writeInt(position);
        out.writeInt(size);
        out.writeInt(sortOrder);
    }

}
