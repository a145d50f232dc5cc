package unnamed;

/**
 * A row of the update settings table (SettingsDao): a package whose update is put off, when that
 * was set and for how long. setName, setTimestamp and setSize are the names InstalledAppCache
 * fills it by.
 */
public class IgnoreRecord {
    private String packageName;
    private long   settingTime;
    private long   silentDuration;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public void setName(String value) {
        packageName = value;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long value) {
        settingTime = value;
    }

    public void setTimestamp(long value) {
        settingTime = value;
    }

    public long getSilentDuration() {
        return silentDuration;
    }

    public void setSilentDuration(long value) {
        silentDuration = value;
    }

    public void setSize(long value) {
        silentDuration = value;
    }
}
