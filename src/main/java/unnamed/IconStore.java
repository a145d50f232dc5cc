/*
 * Contract for storing and looking up drawable icons by an arbitrary key, with a per-key default.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface IconStore {

	public Drawable getIcon(Object key);

	public void setIcon(Object key, Drawable icon);

	public Drawable getDefaultIcon(Object key);

    public boolean hasIcon(Object key);
}
