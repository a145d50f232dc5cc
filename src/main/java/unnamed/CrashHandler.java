package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the report of an uncaught exception (device, thread and stack trace) before the process
 * dies, then hands the exception on to the handler that was installed before. The saved text is
 * the serial that InitRunnable sends at the next start; markSnUploaded drops it once the server
 * has it. A copy of the report goes to the log folder when external storage is mounted.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String PREFS = "crash_report";

    private static final String KEY_SN = "sn";

    private final Context context;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            long now = System.currentTimeMillis();
            String report = StringUtils.formatTime(now) + " " + Build.MANUFACTURER + " "
                    + Build.MODEL + " Android " + Build.VERSION.RELEASE + " thread "
                    + thread.getName() + "\n" + Log.getStackTraceString(ex);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SN, report).commit();
            if (StoragePaths.isSdCardAvailable() && StoragePaths.getBaseDirPath() != null) {
                FileUtils.ensureDir(StoragePaths.getLogDirPath());
                FileOutputStream out = new FileOutputStream(
                        new File(StoragePaths.getLogDirPath(), "crash_" + now + ".txt"));
                try {
                    out.write(report.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    /** The report of the last crash that has not been sent yet, or null. */
    public static String getSavedSn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SN, null);
    }

    public static void markSnUploaded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_SN).commit();
    }
}
