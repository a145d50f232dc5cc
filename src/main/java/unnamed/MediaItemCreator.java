/*
 * Rebuilds MediaItem objects from a Parcel for the Parcelable mechanism. readFromParcel fills the
 * fields in the order MediaItem.writeToParcel wrote them, and newArray delegates to a typed array
 * factory.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    /**
     * A mismatch in order would shift every later value into the wrong field.
     */
    public MediaItem readFromParcel(Parcel in) {
        MediaItem item = new MediaItem();
        item.timestamp = in.readLong();
        item.title = in.readString();
        item.subtitle = in.readString();
        item.url = in.readString();
        item.extra = in.readString();
        item.type = in.readInt();
        item.description = in.readString();
        item.coverUrl = in.readString();
        return item;
    }

    public MediaItem[] createArray(int size) {
        return new MediaItem[size];
    }

}
