/*
 * Base holder for a list item shown as a single AppIconView whose image is fetched by the shared
 * ImageLoader. onBind cancels the previous request, clears the icon and loads by getKey; the
 * loader answers through getIcon, hasIcon, getDefaultIcon and setIcon. The loaded flag links
 * getIcon to setIcon to decide whether the arriving icon fades in.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ImageItemBase extends ItemHolder implements IconStore, ViewHolder {
    protected ImageLoader imageLoader;
    protected AppIconView iconView;
    protected boolean loaded;
    protected Object key;

    public ImageItemBase(ActivityContext owner, Object data) {
        super(owner, data);
        imageLoader = ImageLoader.getInstance(owner);
        // initView runs inside this constructor, so a subclass override runs before that
        // subclass's field initializers.
        initView();
    }

    @Override
    public View getView() {
        return iconView;
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setIconDrawable(drawable, false);
    }

    public void setIconDrawableAnimated(Drawable drawable, boolean loaded) {
        iconView.setIconDrawable(drawable, loaded);
    }

    protected void initView() {
        iconView = new AppIconView(getContext());
    }

    protected abstract Object getKey();

    @Override
    public Drawable getIcon(Object key) {
        if (!isAvailable()) {
            return null;
        }
        Drawable drawable = DrawableCache.getSmall(key);
        if (drawable != null && !loaded) {
            loaded = true;
        }
        return drawable;
    }

    @Override
    public Drawable getDefaultIcon(Object key) {
        // The key's hash code serves as the cache id. The cache is checked first, and only on a
        // miss is the key fetched as a String, so keys must be Strings.
        String id = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader.getCached(getOwner(), id, true);
        if (drawable == null) {
            drawable = ImageLoader.fetch(getOwner(), id, (String) key, true);
        }
        return drawable;
    }

    @Override
    public boolean hasIcon(Object key) {
        if (key.equals(getKey())) {
            return isLoadable();
        }
        return false;
    }

    @Override
    public void setIcon(Object key, Drawable drawable) {
        if (key.equals(getKey())) {
            DrawableCache.putSmall(key, drawable);
            DrawableCache.removeFromSmallCache(drawable);
            // Fades in only if getIcon found no cached drawable since the last bind or setIcon.
            setIconDrawableAnimated(drawable, !loaded);
        }
        // Cleared even for a foreign key, so every setIcon call ends the cached-hit state.
        loaded = false;
    }

    @Override
    public void onBind() {
        // Cancels by the stored key before it is replaced by getKey's current value.
        imageLoader.cancel(key, this);
        setIconDrawableAnimated(null, false);
        loaded = false;
        key = getKey();
        imageLoader.load(key, this);
    }

    @Override
    public void onUnbind() {
        imageLoader.cancel(key, this);
    }

    public boolean isLoadable() {
        return isAvailable();
    }
}
