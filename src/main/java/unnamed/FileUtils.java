/*
 * Offers small, path-based helpers for making, emptying and inspecting folders and files, setting
 * permission bits, and updating one entry of a properties file. Most failures are logged or
 * reported as a false or 0 result rather than thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * File and folder helpers taking paths.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Creates the folder and its parents when missing. */
    public static void ensureDir(String path) {
        File dir = new File(path);
        // The isDirectory test comes first because mkdirs returns false for a folder that already
        // exists, which would log a false warning. A path held by a plain file still warns.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn("Cannot create dir " + path);
        }
    }

    public static void ensureDirectory(String path) {
        ensureDir(path);
    }

    public static void createDirs(String path) {
        ensureDir(path);
    }

    /** Deletes the files directly inside the folder. */
    public static void clearDir(String path) {
        // listFiles gives null when the path is not a folder or cannot be listed, so the call is
        // then a no-op. Subfolders and their contents are kept, and a failed delete is ignored.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean fileExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static long fileLength(String path) {
        // Returns 0 for a file that does not exist.
        return new File(path).length();
    }

    public static long getFileLength(String path) {
        return fileLength(path);
    }

    /** Sets the permission bits (octal text such as "604"), so the installer can read the file. */
    public static void reportEvent(String path, String mode) {
        try {
            // Runs the chmod command and blocks until it exits; the exit status is not checked.
            // For example, "604" gives the owner read and write, and others read.
            Runtime.getRuntime().exec(new String[] {"chmod", mode, path}).waitFor();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /** Stores key=value in the properties file, keeping its other entries. */
    public static void writeText(File file, String key, String value, Object comments) {
        Properties props = new Properties();
        try {
            // Existing entries are loaded first, because the file is then rewritten whole. Without
            // the load, every other key would be lost.
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            }
            props.setProperty(key, value);
            OutputStream out = new FileOutputStream(file);
            try {
                // A null comments argument writes no comment line of its own. Properties.store
                // still adds its date line.
                props.store(out, comments == null ? null : comments.toString());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }
}
