package unnamed;

import android.view.View;

/**
 * <p>
 * Implementation of {@link View.OnClickListener} for the {@link AbstractTabPageLayout}.
 *
 */
class OwnerClickListener implements View.OnClickListener {

	/**
	 * hosting view
	 */
	final AbstractTabPageLayout owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the tab page layout
	 */
	OwnerClickListener(AbstractTabPageLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; every view using this listener triggers the same
		// handleClick.
		owner.handleClick();
	}
}
