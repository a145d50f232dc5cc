/*
 * Read-through cache over the SharedPreferences of a SettingsStore, keeping no state of its own
 * beyond the owner. Reads check the owner's cache map first and fill it from prefs on a miss.
 * Writes commit to prefs, then update that same map, then call the owner's notifyListeners.
 */
package unnamed;

import android.content.SharedPreferences;

class CachedPrefs
{
    final SettingsStore owner;

    CachedPrefs(SettingsStore store)
    {
        super();
        this.owner = store;
    }

    protected boolean getBoolean(String key, boolean defaultValue)
    {
        boolean value;
        if (this.owner.cache.containsKey(key))
        {
            value = ((Boolean) this.owner.cache.get(key)).booleanValue();
        }
        else
        {
            // On a miss, the default itself is cached when the key is absent. Later reads then
            // return it without touching prefs, even if prefs change outside this class.
            value = this.owner.prefs.getBoolean(key, defaultValue);
            this.owner.cache.put(key, Boolean.valueOf(value));
        }

        return value;
    }

    protected int getInt(String key, int defaultValue)
    {
        int value;
        if (this.owner.cache.containsKey(key))
        {
            value = ((Integer) this.owner.cache.get(key)).intValue();
        }
        else
        {
            value = this.owner.prefs.getInt(key, defaultValue);
            this.owner.cache.put(key, Integer.valueOf(value));
        }

        return value;
    }

    protected String getString(String key, String defaultValue)
    {
        String value;
        if (this.owner.cache.containsKey(key))
        {
            // A cached null string still counts as a hit, because containsKey is true for it.
            value = (String) this.owner.cache.get(key);
        }
        else
        {
            value = this.owner.prefs.getString(key, defaultValue);
            this.owner.cache.put(key, value);
        }

        return value;
    }

    /**
     * oldValue comes from the caller and is not read here; it is only passed on to listeners.
     */
    protected void putBoolean(String key, boolean value, boolean oldValue)
    {
        SharedPreferences.Editor prefsEditor = this.owner.prefs.edit();
        prefsEditor.putBoolean(key, value);
        // commit writes synchronously. If it fails, the cache keeps its old value and no listener
        // is told.
        if (prefsEditor.commit())
        {
            this.owner.cache.put(key, Boolean.valueOf(value));
            this.owner.notifyListeners(key, Boolean.valueOf(oldValue), Boolean.valueOf(value));
        }
    }

    protected void putInt(String key, int value, int oldValue)
    {
        SharedPreferences.Editor prefsEditor = this.owner.prefs.edit();
        prefsEditor.putInt(key, value);
        if (prefsEditor.commit())
        {
            this.owner.cache.put(key, Integer.valueOf(value));
            this.owner.notifyListeners(key, Integer.valueOf(oldValue), Integer.valueOf(value));
        }
    }
}
