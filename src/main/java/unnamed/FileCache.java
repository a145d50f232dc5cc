/*
 * Keeps one text file per key in the app cache directory: a timestamp line, a duration line, then
 * the payload. saveCache writes all three, and getKey reads them back, setting the timestamp and
 * duration fields and the loaded flag. needsUpdate reads the file first when it has not been
 * loaded, and isReady deletes it. The loaders in this package use these calls to delete, recreate
 * and rewrite their cache files.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileCache implements RequestResult {
    protected File file;
    private long timestamp;
    private long duration;
    private boolean loaded;// 载入标记

    /**
     * With no cache directory the file stays null. Every later call then reports no cache, a
     * failed write or a needed update, and none of them touch the disk.
     */
    public FileCache(Context context, String key) {
        String dirPath = StoragePaths.getCacheDir(context);
        if (dirPath != null) {
            FileUtils.ensureDirectory(dirPath);
            file = new File(dirPath + key);
        } else
            file = null;
        loaded = false;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String getKey() {
        // Cleared first so that a failed read leaves loaded false, which makes needsUpdate try the
        // file again.
        loaded = false;
        String result = null;
        if (isCached()) {
            StringBuilder content = new StringBuilder();
            FileReader reader = null;
            BufferedReader breader = null;
            try {
                reader = new FileReader(file);
                breader = new BufferedReader(reader);
                // If the file has fewer than two header lines, readLine returns null and parseLong
                // throws NumberFormatException, so the damaged file is deleted below.
                timestamp = Long.parseLong(breader.readLine());
                duration = Long.parseLong(breader.readLine());
                final char[] temp = new char[1024];
                int count;
                // Reads the rest in 1024-char chunks, so line breaks inside the payload are kept.
                while (-1 != (count = breader.read(temp)))
                    content.append(temp, 0, count);
                result = content.toString();
                loaded = true;
            } catch (FileNotFoundException e) {
                Logger.error(e);
            } catch (NumberFormatException e) {
                Logger.error(e);
                file.delete();
            } catch (IOException e) {
                Logger.error(e);
                file.delete();
            } finally {
                try {
                    if (breader != null)
                        breader.close();
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return result;
    }

    @Override
    public boolean saveCache(final long timestamp, final long duration,
            final String key) {
        boolean res = false;
        // FileWriter truncates an existing file, and a missing one is created first. A null file
        // skips the write and returns false.
        if (isCached() || createFile()) {
            FileWriter writer = null;
            BufferedWriter bwriter = null;
            try {
                writer = new FileWriter(file);
                bwriter = new BufferedWriter(writer);
                final String divider = "\n";
                bwriter.write(String.valueOf(timestamp));
                bwriter.write(divider);
                bwriter.write(String.valueOf(duration));
                bwriter.write(divider);
                bwriter.write(key);
                bwriter.flush();
                res = true;
                // The fields change only after the flush succeeds, so a failed write keeps the
                // previous values.
                this.timestamp = timestamp;
                this.duration = duration;
                loaded = true;
            } catch (IOException e) {
                Logger.error(e);
            } finally {
                try {
                    if (bwriter != null)
                        bwriter.close();
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return res;
    }

    @Override
    public boolean isCached() {
        return (file != null && file.exists() && file.isFile());
    }

    @Override
    public boolean needsUpdate() {
        boolean res = true;
        if (isCached()) {
            if (!loaded)
                getKey();
            // The cache counts as fresh only strictly after timestamp and up to timestamp +
            // duration. For example, with timestamp 1000 and duration 500, no update is needed at
            // 1200, but one is at 1600. With duration 0, as the loaders here save it, the window
            // is empty and the result is true.
            if (System.currentTimeMillis() > timestamp
                    && System.currentTimeMillis() <= (timestamp + duration))
                res = false;
        }
        return res;
    }

    @Override
    public boolean isReady() {
        // Deletes the cache file. Returns false when there is no file or the delete fails.
        if (file != null)
            return file.delete();
        else
            return false;
    }

    public boolean createFile() {
        boolean res = false;
        try {
            // createNewFile returns false when the file already exists, which is why saveCache
            // checks isCached before calling it.
            if (file != null)
                res = file.createNewFile();
        } catch (IOException e) {
            Logger.error(e);
        }
        return res;
    }

}
