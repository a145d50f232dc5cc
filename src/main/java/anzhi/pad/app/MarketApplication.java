/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate registers the singleton, chooses the logging level from an asset file, installs a crash
 * handler and prepares storage paths. It then wipes stale cached settings, resets download states
 * and restores the notifier's listeners. Other classes reach the shared flags and the
 * SplashManager through getInstance, so these values last only as long as the process.
 */
package anzhi.pad.app;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.ConfigManager;
import unnamed.ConfigManager2;
import unnamed.CrashHandler;
import unnamed.DownloadManager;
import unnamed.DownloadNotifier;
import unnamed.FileHasher;
import unnamed.InstalledAppCache;
import unnamed.Logger;
import unnamed.MarketIdReader;
import unnamed.NavigationPath;
import unnamed.SettingsStore;
import unnamed.SplashManager;
import unnamed.StoragePaths;
import unnamed.ApnInfo;
import unnamed.ApnType;
import unnamed.StringUtils;

public class MarketApplication extends Application
{

    private static MarketApplication instance;

    private static boolean firstRun = true;

    private static boolean debugMode = true;

    private SplashManager syncTask;

    /**
     * Read by MarketService on reconnect. When it is true, it is cleared and the installed-app
     * cache is refreshed.
     */
    private boolean networkSwitching = false;

    public MarketApplication()
    {

    }

    @Override
    public void onCreate()
    {
        setInstance(this);
        // Runs before super.onCreate and the crash handler, so the logging level is fixed before
        // any later step logs.
        loadMarketConfig();
        NavigationPath.reset();
        super.onCreate();
        try
        {
            // If installing the handler fails, the error is logged and startup continues.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        StoragePaths.init(this);
        checkCacheVersion();
        DownloadManager.getInstance(this).resetDownloadStates();
        DownloadNotifier notifier = DownloadNotifier.getInstance(this);
        notifier.registerListeners();
        notifier.cancelStaleNotifications();
    }

    /**
     * Returns the version name of this app's own package as InstalledAppCache records it, or null
     * if onCreate has not run yet.
     */
    public static String getChannelId()
    {
        if (null == instance)
        {
            return null;
        }
        return InstalledAppCache.getInstance(instance).getVersionName(
            instance.getPackageName());
    }

    public static int getVersion()
    {
        if (null != instance)
        {
            return InstalledAppCache.getInstance(instance).getVersionCode(
                instance.getPackageName());
        }
        // Fallback version code used when no instance exists yet.
        return 1;
    }

    public static synchronized MarketApplication getInstance()
    {
        return instance;
    }

    private static synchronized void setInstance(MarketApplication instance)
    {
        MarketApplication.instance = instance;
    }

    public static boolean isOffline()
    {
        Context context = MarketApplication.getInstance().getBaseContext();
        ApnInfo apn = ConfigManager2.getInstance(context).getCurrentApn();
        // A missing APN record counts as offline, and so does one whose type is NONE.
        return apn == null || apn.getType() == ApnType.NONE;
    }

    public boolean getNetworkSwitching()
    {
        return networkSwitching;
    }

    public void setNetworkSwitching(boolean networkSwitching)
    {
        this.networkSwitching = networkSwitching;
    }

    // Logging is enabled only when the first line of market.ini hashes to the expected value.
    private void loadMarketConfig()
    {
        InputStream is = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try
        {
            is = getAssets().open("market.ini");
            inputReader = new InputStreamReader(is);
            bufReader = new BufferedReader(inputReader);
            String line = bufReader.readLine();
            // A blank or missing first line leaves the debug setting as it was. Any exception,
            // including a missing asset, turns debugging off.
            if (!StringUtils.isEmpty(line))
            {
                String s = FileHasher.hash(line);

                if ("9e17aacacf6c3142941aef2eeb8eb3a8".equals(s.trim()))
                {
                    Logger.setDebugEnabled(true);
                }
                else
                {
                    Logger.setDebugEnabled(false);
                }
            }
        }
        catch (Exception e)
        {
            Logger.setDebugEnabled(false);
        }
        finally
        {
            // Readers are closed from the outermost wrapper inward, and a failure while closing is
            // only logged.
            try
            {
                if (bufReader != null)
                {
                    bufReader.close();
                }
                if (inputReader != null)
                {
                    inputReader.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                Logger.logException(e);
            }
        }
    }

    public void setSyncTask(SplashManager syncTask)
    {
        this.syncTask = syncTask;
    }

    public SplashManager getSyncTask()
    {
        return syncTask;
    }

    public static void setDebugMode(boolean debug)
    {
        debugMode = debug;
    }

    public static boolean getDebugMode()
    {
        return debugMode;
    }

    public static void setFirstRun(boolean flag)
    {
        firstRun = flag;
    }

    public static boolean getFirstRun()
    {
        return firstRun;
    }

    private void checkCacheVersion()
    {
        ConfigManager config = ConfigManager.getInstance(this);
        String version = config.getCacheVersion();
        // Any stored version other than "1", including none at all, wipes ConfigManager and
        // SettingsStore and then restores a download limit of two.
        if (version == null || !"1".equals(version))
        {
            Logger.error("Cache data version unmatch, clear...");
            config.clear();
            SettingsStore userSettings = SettingsStore.getInstance(this);
            userSettings.clearAll();
            userSettings.setDownloadTaskMaxCount(2);
            // Written last, so a start that stops partway through repeats the wipe on the next
            // launch.
            config.setCacheVersion("1");
        }
    }

    /**
     * Reads the market ids again on each call. MarketService compares the result against the
     * stored signatures.
     */
    public String[] getPreloadedApps()
    {
        MarketIdReader reader = new MarketIdReader(this);
        return reader.readMarketIds();
    }
}
