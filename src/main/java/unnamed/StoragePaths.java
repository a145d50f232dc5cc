package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage (downloads, cache, splash screens, logs), each path ending
 * with a slash, and the free space there and in the app's own cache. init resolves the base folder
 * at start-up and again when media is mounted.
 */
public final class StoragePaths {
    private static final String BASE_NAME = "market";

    private static final String SN_FILE = ".sn";

    private static String baseDir;

    private StoragePaths() {
    }

    public static void init(Context context) {
        baseDir = new File(Environment.getExternalStorageDirectory(), BASE_NAME).getAbsolutePath()
                + "/";
        if (isSdCardAvailable()) {
            FileUtils.ensureDir(getDownloadDirPath());
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getBaseDirPath() {
        return baseDir;
    }

    public static String getDownloadDirPath() {
        return baseDir + "download/";
    }

    public static String getDownloadDir(Context context) {
        if (baseDir == null) {
            init(context);
        }
        return getDownloadDirPath();
    }

    public static String getScreenDirPath() {
        return baseDir + "screen/";
    }

    public static String getLogDirPath() {
        return baseDir + "log/";
    }

    /** The app's private cache folder, used for downloads when external storage is missing. */
    public static String getAppCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/";
    }

    /** The folder of the data caches: on external storage when mounted, else the app's cache. */
    public static String getCacheDir(Context context) {
        return isSdCardAvailable() ? baseDir + "cache/" : getAppCacheDirPath(context) + "cache/";
    }

    public static boolean isInCacheDir(Context context, String path) {
        return path != null && path.startsWith(context.getCacheDir().getAbsolutePath());
    }

    public static boolean isInExternalStorage(String path) {
        return path != null
                && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Free bytes on external storage, or -1 when it is not mounted. */
    public static long getSdCardFreeSpace() {
        return isSdCardAvailable() ? Environment.getExternalStorageDirectory().getUsableSpace() : -1L;
    }

    public static long getCacheFreeSpace(Context context) {
        return context.getCacheDir().getUsableSpace();
    }

    /** Tells the server that a folder or file could not be created at path. */
    public static void reportStorageFailure(Context context, String path) {
        new MkdirFailureReportRequest(context).setParams(new Object[] {"Cannot create " + path
                + ", SDSpace:" + getSdCardFreeSpace() + ", CacheSpace:" + getCacheFreeSpace(context)})
                .execute();
    }

    /**
     * The device serial the server assigned, kept on external storage so that it outlives a
     * reinstall; null when none is saved or storage is missing.
     */
    public static String getDeviceSn(Context context) {
        if (baseDir == null) {
            init(context);
        }
        File file = new File(baseDir + SN_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[(int) file.length()];
                int n = in.read(buf);
                return new String(buf, 0, Math.max(n, 0), "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }

    public static void saveDeviceSn(String sn, Context context) {
        if (baseDir == null) {
            init(context);
        }
        if (!isSdCardAvailable()) {
            return;
        }
        FileUtils.ensureDir(baseDir);
        try {
            FileOutputStream out = new FileOutputStream(baseDir + SN_FILE);
            try {
                out.write(sn.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }
}
