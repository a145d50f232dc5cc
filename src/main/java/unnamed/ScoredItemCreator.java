/*
 * Rebuilds ScoredItem objects from a Parcel by reading fields in the order writeToParcel wrote
 * them, and makes typed arrays for the Parcelable framework.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ScoredItemCreator implements Parcelable.Creator
{
    public Object createFromParcel(Parcel parcel)
    {
        return readFromParcel(parcel);
    }
    public Object[] newArray(int size)
    {
        // All entries of the returned array are null.
        return createArray(size);
    }

    public ScoredItem[] createArray(int size)
    {
        return new ScoredItem[size];
    }

    public ScoredItem readFromParcel(Parcel parcel)
    {
        // Fields are set directly rather than through setters, so the rating is restored as
        // written and setRatingFromText's halving is not applied again.
        ScoredItem item = new ScoredItem();
        item.id = parcel.readLong();
        item.name = parcel.readString();
        item.version = parcel.readString();
        item.url = parcel.readString();
        item.rating = parcel.readFloat();
        item.description = parcel.readString();

        return item;
    }
}
