/*
 * Wraps an app's item-click listener so each click position goes through the grid's mapPosition
 * before being forwarded. A negative mapped position reaches only listeners that also implement
 * HeaderAwareListener; other listeners never receive it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** Intercepts {@link AdapterView.OnItemClickListener} and remaps position if needed. */
class ItemClickDelegate implements AdapterView.OnItemClickListener {

	// ~ Private Fields
	// ------------------------------------------------------------------------------------------------------------------------------

	private final AdapterView.OnItemClickListener delegate;
	final PinnedHeaderGridView owner;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
	        long id) {
		// mapPosition returns its argument unchanged, so only negative grid positions are filtered
		// here.
		int unmappedPosition = owner.mapPosition(position);
		if (unmappedPosition >= 0 || delegate instanceof HeaderAwareListener) {
			delegate.onItemClick(parent, view, unmappedPosition, id);
		}
	}

	// ~ Constructor
	// -----------------------------------------------------------------------------------------------------------------------------

	ItemClickDelegate(PinnedHeaderGridView owner, AdapterView.OnItemClickListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
}
