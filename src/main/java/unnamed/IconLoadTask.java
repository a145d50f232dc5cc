/*
 * Background task that fetches an icon for a key from an IconStore, falls back to the store's
 * default icon, and writes the icon it found back to the store on completion. Two tasks are equal,
 * and acceptArgs matches, only when loader and key are the very same objects.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Process;

class IconLoadTask extends ResultTask {

    IconStore loader;
    Object key;
    Drawable icon;
    final ImageLoader owner;

    IconLoadTask(ImageLoader imageLoader) {
        this.owner = imageLoader;
    }

    @Override
    protected void onResult(Object obj) {
        saveIcon((IconLoadTask) obj);
    }

    @Override
    protected Object doInBackground() {
        return loadIcon();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgressUpdate((Void[])values);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof IconLoadTask) {
            return loader == ((IconLoadTask) o).loader
                && key == ((IconLoadTask) o).key;
        }
        return false;
    }

    protected IconLoadTask loadIcon() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        icon = loader.getIcon(key);

        // Cancellation is checked after each store lookup; a cancelled task returns null, which
        // saveIcon ignores.
        if (isCancelled()) return null;

        if (icon == null) {
            icon = loader.getDefaultIcon(key);
        }

        if (isCancelled()) return null;

        return this;
    }

    protected void onProgressUpdate(Void... progress) {
    }
    
    protected void saveIcon(IconLoadTask result) {
        if (result != null
            && result.icon != null
            && result.loader != null) {
            // When loading finished, result is this same task, because loadIcon returns this, so
            // its fields match this task's fields.
            this.loader.setIcon(key, icon);
        }
    }

    @Override
    protected boolean acceptArgs(Object... args) {
        return args != null && args.length > 1
            && args[0] == loader
            && args[1] == key;
    }

}
