package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loads icons, screenshots and banners for IconStore targets on worker threads. Each load runs an
 * IconLoadTask: the target's memory cache first, then its default icon, which the target takes
 * from the disk cache or the network through the static helpers below. Targets that answer false
 * to hasIcon (images switched off) get no task.
 */
public class ImageLoader extends WorkerPool {

    private static ImageLoader instance;
    private final LinkedList queue = new LinkedList();

    private ImageLoader() {
        TaskManager.register(this);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Queues a load of key into target unless the same load is already queued.
     */
    public void load(Object key, IconStore target) {
        if (key == null || !target.hasIcon(key)) {
            return;
        }
        IconLoadTask task = new IconLoadTask(this);
        task.loader = target;
        task.key = key;
        enqueue(task);
    }

    /**
     * Drops the queued load of key into target and cancels it if a worker runs it.
     */
    public void cancel(Object key, IconStore target) {
        if (key == null) {
            return;
        }
        synchronized (queue) {
            for (Iterator it = queue.iterator(); it.hasNext();) {
                BackgroundTask2 task = (BackgroundTask2) it.next();
                if (task.acceptArgs(target, key)) {
                    task.cancel();
                    it.remove();
                }
            }
        }
        cancelMatching(true, target, key);
    }

    @Override
    public int getMaxWorkers() {
        return 3;
    }

    @Override
    public boolean hasFreeSlot() {
        return false;
    }

    @Override
    protected boolean acceptTask(BackgroundTask2 task) {
        if (task instanceof IconLoadTask) {
            synchronized (queue) {
                return !queue.contains(task) && queue.add(task);
            }
        }
        return false;
    }

    @Override
    public BackgroundTask2 pollTask() {
        synchronized (queue) {
            return (BackgroundTask2) queue.poll();
        }
    }

    /**
     * The disk copy of name; screenshots and icons are kept apart.
     */
    private static FileCache diskEntry(Context context, String name, boolean screenshot) {
        return new FileCache(context, (screenshot ? "shot_" : "icon_") + name);
    }

    /**
     * Returns the disk-cached image named name, or null when there is none.
     */
    public static Drawable getCached(Context context, String name, boolean screenshot) {
        FileCache entry = diskEntry(context, name, screenshot);
        if (!entry.isCached()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(entry.file.getPath());
        if (bitmap == null) {
            // Not an image: dropped so the next load downloads it again.
            entry.file.delete();
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Downloads url into the disk cache under name and returns it, or null when it fails.
     */
    public static Drawable fetch(Context context, String name, String url, boolean screenshot) {
        FileCache entry = diskEntry(context, name, screenshot);
        if (url == null || entry.file == null) {
            return null;
        }
        File temp = new File(entry.file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            entry.file.delete();
            if (!temp.renameTo(entry.file)) {
                return null;
            }
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Logger.error(e);
            }
            temp.delete();
            if (connection != null)
                connection.disconnect();
        }
        return getCached(context, name, screenshot);
    }

    public static Drawable loadCached(Context context, String name, boolean screenshot) {
        return getCached(context, name, screenshot);
    }

    public static Drawable loadFromCache(Context context, String name, boolean screenshot) {
        return getCached(context, name, screenshot);
    }

    public static Drawable loadDrawable(Context context, String name, boolean screenshot) {
        return getCached(context, name, screenshot);
    }

    public static Drawable load(Context context, String name, String url, boolean screenshot) {
        return fetch(context, name, url, screenshot);
    }

    public static Drawable loadRemote(Context context, String name, String url, boolean screenshot) {
        return fetch(context, name, url, screenshot);
    }

    public static Drawable loadFromUrl(Context context, String name, String url, boolean screenshot) {
        return fetch(context, name, url, screenshot);
    }

    public static Drawable loadDrawable(Context context, String name, String url, boolean screenshot) {
        return fetch(context, name, url, screenshot);
    }
}
