/*
 * Wraps an app's item-selected listener so each selected position goes through the grid's
 * mapPosition before being forwarded. A negative mapped position reaches only listeners that also
 * implement HeaderAwareListener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** Intercepts {@link AdapterView.OnItemSelectedListener} and remaps position if needed. */
class ItemSelectedDelegate implements AdapterView.OnItemSelectedListener {

	// ~ Private Fields
	// ------------------------------------------------------------------------------------------------------------------------------

	private final AdapterView.OnItemSelectedListener delegate;
	final PinnedHeaderGridView owner;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
	        long id) {
		int unmappedPosition = owner.mapPosition(position);
		if (unmappedPosition >= 0 || delegate instanceof HeaderAwareListener) {
			delegate.onItemSelected(parent, view, unmappedPosition, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Clearing the selection carries no position, so it is forwarded unconditionally, whatever
		// kind of listener is wrapped.
		delegate.onNothingSelected(parent);
	}

	// ~ Constructor
	// -----------------------------------------------------------------------------------------------------------------------------

	ItemSelectedDelegate(PinnedHeaderGridView owner,
	        AdapterView.OnItemSelectedListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
}
