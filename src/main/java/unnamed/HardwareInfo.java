package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Device, system and package facts that the requests send and the download checks compare. A
 * signature is the MD5 hex of the first signing certificate (DER), for installed apps and for APK
 * files alike.
 */
public final class HardwareInfo {
    private HardwareInfo() {
    }

    public static String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** The subscriber id of the SIM, or "" when there is none or it may not be read. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** A system property such as "ro.build.id", or "" when unset. */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** Free bytes on external storage, -1 when it is not mounted. */
    public static long getAvailableSpace() {
        return StoragePaths.getSdCardFreeSpace();
    }

    public static List getSystemLibraries(Context context) {
        String[] names = context.getPackageManager().getSystemSharedLibraryNames();
        return names == null ? null : Arrays.asList(names);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isUserApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                || (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /** The resources of an APK file that is not installed, or null when it can't be read. */
    public static Resources loadApkResources(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        try {
            return pm.getResourcesForApplication(info.applicationInfo);
        } catch (NameNotFoundException e) {
            Logger.logError(e);
            return null;
        }
    }

    /** The signature of an installed app, or null when it is not installed or unsigned. */
    public static String getAppSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return FileHasher.hash(info.signatures[0].toByteArray());
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /** The signature of an APK file, read from the certificate of its signed manifest. */
    public static String getFileSignature(String apkPath) throws IOException {
        JarFile jar = new JarFile(apkPath);
        try {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // Certificates are known only once the entry has been read to its end.
            InputStream in = jar.getInputStream(entry);
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // reading through
            }
            in.close();
            Certificate[] certs = entry.getCertificates();
            return certs == null || certs.length == 0 ? null : FileHasher.hash(certs[0].getEncoded());
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IOException(e);
        } finally {
            jar.close();
        }
    }

    public static String getSourceDigest(String apkPath) throws IOException {
        return getFileSignature(apkPath);
    }
}
