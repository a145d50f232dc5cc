package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An available update of an installed app, as the update page (PAD_SOFT_UPDATE_PAGE) lists it.
 * Like ExtendedItem for the market's own update, hidden marks a delta, count is the delta size and
 * subtitle the patched APK's MD5; the delta entries are [installed APK MD5, version code, delta
 * path]. Two tasks are equal when their packages are.
 */
public class AppTask extends AppInfo {
    private String[][] deltaEntries;
    private String     deltaPath;
    private boolean    checked;
    private String     pushInfo;

    public void setScore(float score) {
        setRating((int) (score * 2.0F));
    }

    public float getScore() {
        return getRating();
    }

    /**
     * The score in half steps, as the update page sends it.
     */
    public int getHalfStepScore() {
        return Math.round(getRating() * 2.0F);
    }

    public int getDownloadRatio() {
        return getSize();
    }

    public int getSizeValue() {
        return getSize();
    }

    public long getEncryptedId() {
        return getId();
    }

    public long getSoftId() {
        return getId();
    }

    public String getIconKey() {
        return getIconUrl();
    }

    public void setPosition(int position) {
        setListPosition(position);
    }

    public boolean isOpenable() {
        return isUnavailable();
    }

    public void setPushInfo(String value) {
        pushInfo = value;
    }

    public void setDiffUpdate(boolean delta) {
        setHidden(delta);
    }

    public void setDeltaAvailable(boolean delta) {
        setHidden(delta);
    }

    public boolean hasDiff() {
        return isHidden();
    }

    public boolean isSegmented() {
        return isHidden();
    }

    /**
     * A delta whose base matches the installed APK was found (see CheckDeltaUpdatesRunnable).
     */
    public boolean isDeltaAvailable() {
        return isHidden() && checked;
    }

    public void setChecked(boolean value) {
        checked = value;
    }

    public int getDeltaSize() {
        return getCount();
    }

    public int getDeltaSegmentSize() {
        return getCount();
    }

    public String getDeltaAlternateUrl() {
        return getSubtitle();
    }

    public String getDeltaUrl() {
        return deltaPath;
    }

    public void setDeltaPath(String path) {
        deltaPath = path;
    }

    /**
     * The installed APK MD5 of the delta entry that was picked, or null.
     */
    public String getDeltaChecksum() {
        if (deltaEntries != null && deltaPath != null) {
            for (String[] entry : deltaEntries) {
                if (deltaPath.equals(entry[2])) {
                    return entry[0];
                }
            }
        }
        return null;
    }

    public String[][] getDeltaEntries() {
        return deltaEntries;
    }

    public void setDiffLibs(String[][] entries) {
        deltaEntries = entries;
    }

    /**
     * The delta entries as JSON text, or null without any.
     */
    public String getLibDiff() {
        if (deltaEntries == null) {
            return null;
        }
        try {
            return new JSONArray(deltaEntries).toString();
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppTask && TextUtils.equals(getPackageName(), ((AppTask) o).getPackageName());
    }

    @Override
    public int hashCode() {
        return getPackageName() == null ? 0 : getPackageName().hashCode();
    }
}
