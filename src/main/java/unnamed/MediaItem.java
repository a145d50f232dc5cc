/*
 * Carries one media entry (title, subtitle, url, description, cover, type and timestamp) across a
 * Parcel. writeToParcel writes eight values, and MediaItemCreator reads them back in the same
 * order, assigning the package-private fields directly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {
    long   timestamp;
    String title;
    String subtitle;
    String url;
    String extra = null;
    int    type;
    String description;
    /**
     * Width, height and duration are not written to the parcel, so a rebuilt item has them as 0.
     */
    private int width;
    private int height;
    private int duration;
    String coverUrl;
    public static final Creator CREATOR = new MediaItemCreator();

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is timestamp, title, subtitle, url, extra, type, description, coverUrl. Changing it
     * requires the same change in MediaItemCreator.readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(url);
        out.writeString(extra);
        out.writeInt(type);
        out.writeString(description);
        out.writeString(coverUrl);
    }

}
