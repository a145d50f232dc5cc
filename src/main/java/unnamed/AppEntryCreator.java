/*
 * Rebuilds AppEntry objects from a Parcel for Android's Parcelable mechanism. Both interface
 * methods delegate to typed helpers, and readFromParcel assigns the package-private fields
 * directly in the exact order AppEntry.writeToParcel wrote them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class AppEntryCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return readFromParcel(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public AppEntry readFromParcel(Parcel in) {
        AppEntry entry = new AppEntry();
        entry.iconUrl = in.readString();
        entry.packageName = in.readString();
        entry.title = in.readString();
        entry.versionCode = in.readInt();
        entry.position = in.readInt();
        entry.size = in.readInt();
        entry.sortOrder = in.readInt();
        return entry;
    }

    public AppEntry[] createArray(int size) {
        return new AppEntry[size];
    }

}
