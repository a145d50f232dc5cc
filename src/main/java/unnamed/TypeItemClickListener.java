/*
 * Applies a picked type: the label at the clicked position goes into typeText, its colour switches
 * to the input font colour, and the list closes. submitNewFeedback later maps that text back to
 * its index.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import anzhi.pad.R;

class TypeItemClickListener implements AdapterView.OnItemClickListener {

	final FeedbackController owner;
	final String[] items;

	TypeItemClickListener(FeedbackController _owner, final String[] _items) {
		owner =_owner;
		items =_items;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		owner.typeText.setText(items[pos]);
		owner.typeText.setTextColor(owner.activity.getColorValue(R.color.login_edit_font));
		owner.typeList.setVisibility(View.INVISIBLE);
	}
}
