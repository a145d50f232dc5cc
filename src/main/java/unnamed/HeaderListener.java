/*
 * Callback given the pinned header view, its item position and alpha.
 */
package unnamed;

import android.view.View;

public interface HeaderListener {

	void onHeaderMoved(View header, int position, int alpha);

}
