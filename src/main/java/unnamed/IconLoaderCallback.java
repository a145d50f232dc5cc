/*
 * Feeds icons for an IntroViewHolder back from ImageLoader, and accepts a key only when it is a
 * non-empty String equal to the holder's current icon URL. Because IntroViewHolder.update swaps in
 * new info and starts another load, a result for an older URL is ignored rather than painted over
 * the new one.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

class IconLoaderCallback implements IconStore {

	final IntroViewHolder holder;

	IconLoaderCallback(IntroViewHolder owner) {
		this.holder = owner;
	}

	@Override
	public boolean hasIcon(Object key) {
		return !TextUtils.isEmpty((String) key)
				&& key.equals(this.holder.info.getIconUrl());
	}

	@Override
	public void setIcon(Object key, Drawable icon) {
		if (!TextUtils.isEmpty((String) key)
				&& key.equals(this.holder.info.getIconUrl())) {
			// Save this icon in the cache
			DrawableCache.put(key, icon);
			DrawableCache.removeFromCache(icon);
			this.holder.iconView.setImageDrawable(icon);
		}
	}

	@Override
	public Drawable getDefaultIcon(Object key) {
		Drawable ret = null;
		if (!TextUtils.isEmpty((String) key)
				&& key.equals(this.holder.info.getIconUrl())) {
			// the cache key is the hash code of the icon url
			String genericBannerKey = String.valueOf(key.hashCode());
			// Tries ImageLoader's cached copy first and loads remotely under the same key only on
			// a miss; any other key yields null.
			ret = ImageLoader.loadCached(holder.context,
					genericBannerKey, false);
			if (ret == null) {
				ret =
						ImageLoader.loadRemote(holder.context,
								genericBannerKey, (String) key, false);
			}
		}
		return ret;
	}

	@Override
	public Drawable getIcon(Object key) {
		// Returns null while the activity has icon loading off (low-flow mode).
		if (!this.holder.activity.isIconLoadEnabled()) {
			return null;
		}
		return !TextUtils.isEmpty((String) key)
				&& key.equals(this.holder.info.getIconUrl()) 
						? DrawableCache.get(key)
						: null;
	}
}
