/*
 * Wraps an app's item-long-click listener so each position goes through the grid's mapPosition
 * before being forwarded. A negative mapped position reaches only listeners that also implement
 * HeaderAwareListener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** Intercepts {@link AdapterView.OnItemLongClickListener} and remaps position if needed. */
class ItemLongClickDelegate implements AdapterView.OnItemLongClickListener {

	// ~ Private Fields
	// ------------------------------------------------------------------------------------------------------------------------------

	private final AdapterView.OnItemLongClickListener delegate;
	final PinnedHeaderGridView owner;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
	        long id) {
		int unmappedPosition = owner.mapPosition(position);
		// Returning false leaves the long press unconsumed when the wrapped listener cannot take a
		// negative position.
		if (unmappedPosition < 0 && !(delegate instanceof HeaderAwareListener)) {
			return false;
		}
		return delegate.onItemLongClick(parent, view, unmappedPosition, id);
	}

	// ~ Constructor
	// -----------------------------------------------------------------------------------------------------------------------------

	ItemLongClickDelegate(PinnedHeaderGridView owner,
	        AdapterView.OnItemLongClickListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
}
