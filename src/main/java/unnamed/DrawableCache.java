/*
 * Holds process-wide static lookups from keys to drawables in two tiers, large and small. Each
 * tier's map stores weak references, so a cached drawable can still be garbage collected. Each map
 * is paired with a DrawableLruCache, and clearing and removal lock on that LruCache object. put
 * and get use the maps without any lock.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Drawable cache management class
 */
public class DrawableCache {
	
	/**
	 * The initial map capacities of 50 and 10 equal the LRU capacities given below.
	 */
	private static final Map drawableMap = new HashMap(50);
	private static final Map smallDrawableMap = new HashMap(10);
	private static final DrawableLruCache drawableCache = new DrawableLruCache(50);
	private static final DrawableLruCache smallDrawableCache = new DrawableLruCache(10);
	
	/**
	 * Clear cache
	 */
	public static void clearAll() {
		synchronized (drawableCache) {
			drawableCache.clear();
			drawableMap.clear();
		}
		synchronized (smallDrawableCache) {
			smallDrawableCache.clear();
			smallDrawableMap.clear();
		}
	}
	
	public static void put(Object key, Drawable drawable) {
		drawableMap.put(key, new WeakReference(drawable));
	}
	
	public static Drawable get(Object key) {
		WeakReference ref = (WeakReference) drawableMap.get(key);
		// Null comes back both when the key is absent and when the drawable has been collected, so
		// callers must handle null.
		return ref == null ? null : (Drawable) ref.get();
	}
	
	public static void removeFromCache(Drawable d) {
		synchronized (drawableCache) {
			// Only moves the drawable to the tail of the large tier's LRU queue; drawableMap is
			// left untouched.
			drawableCache.touch(d);
		}
	}
	
	public static void remove(Object id) {
		synchronized (drawableCache) {
			drawableCache.remove(id);
			drawableMap.remove(id);
		}
	}
	
	public static void putSmall(Object key, Drawable drawable) {
		smallDrawableMap.put(key, new WeakReference(drawable));
	}
	
	public static Drawable getSmall(Object key) {
		WeakReference ref = (WeakReference) smallDrawableMap.get(key);
		return ref == null ? null : (Drawable) ref.get();
	}
	
	public static void removeFromSmallCache(Drawable d) {
		synchronized (smallDrawableCache) {
			smallDrawableCache.touch(d);
		}
	}
	
}
