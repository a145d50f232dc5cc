/*
 * When the type row gains focus, hides the contact field's keyboard and toggles the type list
 * between visible and invisible. Losing focus does nothing, and so does any call made before
 * typeList exists.
 */
package unnamed;

import android.view.View;

class TypeFocusListener implements View.OnFocusChangeListener {

	final FeedbackController owner;

	TypeFocusListener(FeedbackController _owner) {
		owner = _owner;
	}



	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && owner.typeList != null) {
			owner.hideKeyboard(owner.contactInput);
			if (owner.typeList.getVisibility() == View.VISIBLE) {
				owner.typeList.setVisibility(View.INVISIBLE);
			} else {
				owner.typeList.setVisibility(View.VISIBLE);
			}
		}
	}

}
