/*
 * Process-wide settings over the default SharedPreferences. Reads go through CachedPrefs and the
 * shared cache map, and writes use CachedPrefs' put methods, which commit, refresh the cache, then
 * call notifyListeners. Each toggle reads the current value, writes its negation and passes the
 * old value on for listeners. The Context from the first getInstance call is kept for the store's
 * lifetime.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsStore
{

	private static SettingsStore instance;
	private Context context;
	SharedPreferences prefs;

	private CachedPrefs store;

	private List<SettingListener> listeners;
	Map cache;

	/**
	 * Synchronized, so concurrent first calls create only one instance; contexts passed in later
	 * calls are ignored.
	 */
	public synchronized static SettingsStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SettingsStore(context);
		}
		return instance;
	}

	private SettingsStore(Context context)
	{
		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		store = new CachedPrefs(this);

		listeners = new ArrayList<SettingListener>();
		cache = new HashMap();
	}

	public boolean clearAll()
	{
		// The cache is cleared even if the commit then fails.
		cache.clear();
		return prefs.edit().clear().commit();
	}

	public void toggleKsus()
	{
		if (prefs == null)
		{
			return;
		}
		// isKsus reads prefs directly and bypasses the cache, which putBoolean then updates.
		store.putBoolean("KSUS", !isKsus(), isKsus());
	}

	public boolean isKsus()
	{
		if (prefs == null)
		{
			return true;
		}

		return prefs.getBoolean("KSUS", true);
	}

	public void toggleLowFlowMode()
	{
		if (prefs == null)
		{
			return;
		}
		store.putBoolean("LOW_FLOW_MODE", !isLowFlowMode(), isLowFlowMode());
	}

	public boolean isNotLowFlowMode()
	{
		return !isLowFlowMode();
	}

	public boolean isLowFlowMode()
	{
		return store.getBoolean("LOW_FLOW_MODE", false);
	}

	public void toggleKdww()
	{
		boolean isKdww = isKdww();

		if (prefs != null)
		{
			store.putBoolean("KDWW", !isKdww, isKdww);
		}

		// Runs even when prefs is null. Pending downloads pause only when KDWW was false before
		// this toggle and ConfigManager2 is not enabled.
		if ((!isKdww) && (!ConfigManager2.getInstance(context).isEnabled()))
		{
			DownloadManager.getInstance(context).pauseAllPending();
		}
	}

	public boolean isKdww()
	{
		return store.getBoolean("KDWW", false);
	}

	public void setDownloadTaskMaxCount(int count)
	{
		if (prefs == null)
		{
			return;
		}
		// The old value sent to listeners is the current count, including the legacy fallback.
		store.putInt("download_task_max_count_new", count, getDownloadTaskMaxCount());
	}

	public int getDownloadTaskMaxCount()
	{
		// The legacy default is computed on every call, even when the new key is already cached.
		// Example: with neither key stored, "2" is parsed, and 2 is returned and cached under the
		// new key.
		return store.getInt("download_task_max_count_new", readLegacyMaxCount());
	}

	private int readLegacyMaxCount()
	{
		String value = store.getString("download_task_max_count", "2");
		// A stored value that is not a decimal integer throws NumberFormatException here.
		return Integer.parseInt(value);
	}

	public void toggleAutoInstall()
	{
		if (prefs == null)
		{
			return;
		}
		store.putBoolean("auto_install", !isAutoInstall(), isAutoInstall());
	}

	public boolean isAutoInstall()
	{
		return store.getBoolean("auto_install", true);
	}

	public void toggleAutoDelApk()
	{
		if (prefs == null)
		{
			return;
		}
		store.putBoolean("auto_del_apk", !isAutoDelApk(), isAutoDelApk());
	}

	public boolean isAutoDelApk()
	{
		return store.getBoolean("auto_del_apk", false);
	}

	public void setSdcardPrompt(boolean isPrompt)
	{
		if (prefs == null)
		{
			return;
		}
		store.putBoolean("is_sdcard_prompt", isPrompt, isSdcardPrompt());
	}

	public boolean isSdcardPrompt()
	{
		return store.getBoolean("is_sdcard_prompt", true);
	}

	public boolean isKeStatus()
	{
		return store.getBoolean("KESTATUS", false);
	}

	public void setKeStatus(boolean isStart)
	{
		if (prefs == null)
		{
			return;
		}
		store.putBoolean("KESTATUS", isStart, isKeStatus());
	}

	public void addListener(SettingListener listener)
	{
		synchronized (listeners)
		{
			// Null listeners and listeners already registered (by equals) are ignored.
			if ((listener != null) && (!listeners.contains(listener)))
			{
				listeners.add(listener);
			}
		}
	}

	final void notifyListeners(String key, Object value, Object newValue)
	{
		// Listeners run in registration order on the writing thread while the list lock is held.
		synchronized (listeners)
		{
			for (SettingListener l : listeners)
			{
				l.onSettingChanged(key, value, newValue);
			}
		}
	}
}
