/*
 * Extends AppInfo with a description, a count, a subtitle and two flags, overriding AppInfo's
 * accessors for description, hidden, count and subtitle so this subclass stores them itself.
 * DownloadTask.fromItem reads hidden, count and subtitle as the segmented flag, segment size and
 * alternate url.
 */
package unnamed;

import android.os.Parcelable;

public class ExtendedItem extends AppInfo implements Parcelable {
    private String  description;
    private int     count;
    private String  subtitle;
    private boolean pinned   = false;
    private boolean hidden   = false;

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public void setPinned(boolean value) {
        pinned = value;
    }

    @Override
    public void setDescription(String value) {
        description = value;
    }

    @Override
    public void setHidden(boolean value) {
        hidden = value;
    }

    @Override
    public void setCount(int value) {
        count = value;
    }

    @Override
    public void setSubtitle(String value) {
        subtitle = value;
    }

}
