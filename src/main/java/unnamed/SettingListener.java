/*
 * Called by SettingsStore after a committed write, with the key and the old and new values.
 */
package unnamed;

public abstract interface SettingListener
{
    public abstract void onSettingChanged(String key, Object oldValue, Object newValue);
}
