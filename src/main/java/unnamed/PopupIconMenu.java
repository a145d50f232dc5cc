/*
 * Builds a horizontal popup row of icon-and-text items chained left to right in a RelativeLayout.
 * Items are kept in insertion order in a lazily created list. A click maps back to its index,
 * notifies the OnItemSelectedListener and asks the PopupPositioner, if one is set, to dismiss the
 * popup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

public class PopupIconMenu extends PopupListLayout {

    /**
     * Only the starting capacity of the item list; addItem does not enforce it as a limit.
     */
    private int maxItems;
    private List items;

    public PopupIconMenu(Context context) {
        this(context, 3);
    }

    public PopupIconMenu(Context context, int maxItems) {
        super(context);

        int h = getResources().getDimensionPixelSize(R.dimen.list_popup_height);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                h));
        this.maxItems = maxItems;
    }

    private List getItems() {
        if (items == null) {
            items = new ArrayList(maxItems);
        }
        return items;
    }

    /**
     * Item views get ids 1, 2, 3 and so on in insertion order. Each item after the first sits
     * RIGHT_OF the previous id, which equals the count before adding: the third item gets id 3 and
     * sits right of id 2. The first is pinned to the parent's left with no margin. The icon needs
     * explicit bounds because setCompoundDrawables draws with the bounds already set.
     */
    public void addItem(int icon, int text) {
        TextView textView = new TextView(getContext());
        Resources resources = getResources();

        textView.setGravity(Gravity.CENTER_VERTICAL);
        Drawable drawable = resources.getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(resources
                .getDimensionPixelSize(R.dimen.list_popup_item_icon_text_margin));
        textView.setText(text);
        textView.setTextColor(resources.getColorStateList(R.color.ic_popup_text_color));
        textView.setOnClickListener(this);
        int c = getItems().size();
        textView.setId(c + 1);
        textView.setClickable(true);
        textView.setFocusable(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (getItems().size() == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.leftMargin = resources.getDimensionPixelSize(R.dimen.list_popup_item_margin);
            params.addRule(RelativeLayout.RIGHT_OF, c);
        }

        addView(textView, params);
        getItems().add(textView);
    }

    /**
     * Marks the item at index, in the order addItem added them, as selected or not.
     */
    public void setItemSelected(int index, boolean selected) {
        ((View) getItems().get(index)).setSelected(selected);
    }

    /**
     * With no listener set, clicks are ignored and the popup is not dismissed; otherwise the
     * clicked view is found by reference comparison.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        int k = getItems().size();
        for (int i = 0; i < k; i++) {
            if (v == getItems().get(i)) {
                listener.onItemSelected(i);
                if (adapter != null) {
                    adapter.dismissPopup(this, true);
                }
                break;
            }
        }
    }
}
