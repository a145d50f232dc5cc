/*
 * An icon holder for a single item, keyed by the item's label, that takes a delivered drawable
 * only when its key still matches and then shows it with an animation.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppIconAdapter extends ImageItemBase {

    public AppIconAdapter(ActivityContext context, ItemInfo itemInfo) {
        super(context, itemInfo);
    }

    @Override
    protected Object getKey() {
        return ((ItemInfo)getData()).getLabel();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setIcon(Object key, Drawable drawable) {
        // The key check drops drawables that arrive for a label this holder no longer shows. The
        // loaded flag is reset whether or not the key matched.
        if (key.equals(getKey())) {
            DrawableCache.putSmall(key, drawable);
            DrawableCache.removeFromSmallCache(drawable);
            setIconDrawableAnimated(drawable, true);
        }
        loaded = false;
    }
}
