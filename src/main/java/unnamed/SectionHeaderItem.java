/*
 * Header row for a list section, inflated from a layout with a name, an update count, an option
 * button and a description. Setters change text and visibility, while bind and unbind do nothing
 * because there is no image to load. A click on the option button reports the header's data to the
 * SectionListener.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class SectionHeaderItem extends ItemHolder implements View.OnClickListener, ViewHolder {
    private RelativeLayout headerLayout;
    private TextView nameView;
    private TextView countView;
    private TextView optionButton;
    private TextView descView;
    private SectionListener listener;

    public SectionHeaderItem(ActivityContext owner, Object data) {
        super(owner, data);
        // The value createView returns is not used; the fields it assigns are what the setters and
        // getView read.
        createView();
    }

    public void setName(CharSequence name) {
        // A null name leaves the previous text; setOptionText and setDescText work the same way.
        if (name != null) {
            nameView.setText(name);
        }
    }

    public void setUpdateCount(int count) {
        if (countView != null) {
            // The count is formatted into the section_update_count string resource; nothing
            // happens when the count view is absent from the layout.
            countView.setText(getResources2().getString(R.string.section_update_count, count));
        }
    }

    public void setCountVisible(boolean visible) {
        countView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionVisible(boolean visible) {
        optionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDescVisible(boolean visible) {
        descView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionText(CharSequence text) {
        if (text != null) {
            optionButton.setText(text);
        }
    }

    public void setDescText(CharSequence text) {
        if (text != null) {
            descView.setText(text);
        }
    }

    public void setListener(SectionListener l) {
        listener = l;
    }

    private View createView() {
        headerLayout = (RelativeLayout) inflateView(R.layout.section_header_item);
        nameView = (TextView) headerLayout.findViewById(R.id.txt_section_name);
        countView = (TextView) headerLayout.findViewById(R.id.txt_item_count);
        optionButton = (TextView) headerLayout.findViewById(R.id.btn_opt);
        descView = (TextView) headerLayout.findViewById(R.id.txt_right_desc);
        // This item is registered as a click listener only on the option button here.
        optionButton.setOnClickListener(this);
        return headerLayout;
    }

    @Override
    public void onBind() {

    }

    @Override
    public void onUnbind() {

    }

    @Override
    public View getView() {
        return headerLayout;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Reports the section's data rather than the clicked view; without a listener the
            // click is ignored.
            listener.onSectionClick(getData());
        }
    }
}
