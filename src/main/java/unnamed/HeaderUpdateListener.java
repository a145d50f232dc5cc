/*
 * Called with the pinned header view, its data position and an alpha from 0 to 255.
 */
package unnamed;

import android.view.View;

public interface HeaderUpdateListener {
	public void onHeaderUpdate(View header, int headerPosition, int alpha);
}
